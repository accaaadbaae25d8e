/*
 * Robolectric tests cover QuestionCenter's lists and the report flow in QuestionDetail. center()
 * opens the 工作问答 entry and waits for the unfinished list. detail() taps a row and waits for the
 * detail body. report() presses 完成, types into MyAlertDialog, presses ok, and then delivers the
 * dialog's result to the detail through its shadow. Server rows are edited in place to create
 * questions that are untagged or already reported.
 */
package com.renvovik.oppein.ui.question;

import static com.renvovik.oppein.widget.XLists.count;
import static com.renvovik.oppein.widget.XLists.footer;
import static com.renvovik.oppein.widget.XLists.offersMore;
import static com.renvovik.oppein.widget.XLists.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.R;
import com.renvovik.oppein.widget.TitleBarView;
import com.renvovik.oppein.widget.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class QuestionTest extends AppTest {

	private static boolean shown(Activity a, int id) {
		// INVISIBLE and GONE both count as not shown.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static QuestionCenter center() {
		QuestionCenter c = open(login("wangwei", "123456"), "工作问答", QuestionCenter.class);
		waitFor(() -> shown(c, R.id.list_undone));
		return c;
	}

	private static QuestionDetail detail(QuestionCenter c, int list, int i) {
		((XListView) c.findViewById(list)).performItemClick(null, i + 1, i + 1);
		// The caller's index i was shifted by one because adapter position 0 is the list header.
		QuestionDetail d = next(c, QuestionDetail.class);
		waitFor(() -> shown(d, R.id.ll));
		return d;
	}

	/** Taps 完成, types the report and taps ok; when the dialog closes the detail gets its answer. */
	private static MyAlertDialog report(QuestionDetail d, String text) {
		((TitleBarView) d.findViewById(R.id.title_bar)).getbtnRight().performClick();
		MyAlertDialog a = next(d, MyAlertDialog.class);
		type(a, R.id.detail, text);
		a.findViewById(R.id.ok).performClick();
		// Only a finishing dialog has a result to pass on. A refused report keeps the dialog open
		// and delivers nothing.
		if (a.isFinishing()) {
			shadowOf(d).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		}
		return a;
	}

	private static String tag(Activity a) {
		return text(a, R.id.urgent);
	}

	@Test
	public void unfinishedQuestionsComeFiveAPageAndFinishedOnesByCallBack() {
		QuestionCenter c = center();
		XListView undone = (XListView) c.findViewById(R.id.list_undone);
		// Five rows make one page. The footer adds the sixth and then offers no more.
		assertEquals(5, count(undone));
		assertEquals("张明", row(undone, 0, R.id.name));
		assertEquals("紧急", row(undone, 0, R.id.urgent));
		// Row 2 has no urgency, so its tag is gone.
		assertEquals(View.GONE, undone.getAdapter().getView(2, null, undone).findViewById(R.id.urgent).getVisibility());
		footer(undone).performClick();
		waitFor(() -> count(undone) == 6);
		assertFalse(offersMore(undone));

		((TitleBarView) c.findViewById(R.id.title_bar)).getTitleRight().performClick();
		// ll holds the unvisited/visited toggle shown with finished questions. The unvisited list
		// comes first, and bt_visit switches to the visited one.
		assertTrue(shown(c, R.id.ll));
		XListView unvisited = (XListView) c.findViewById(R.id.list_unvisit);
		waitFor(() -> shown(c, R.id.list_unvisit));
		assertEquals(1, count(unvisited));
		assertEquals("吴刚", row(unvisited, 0, R.id.name));
		c.findViewById(R.id.bt_visit).performClick();
		waitFor(() -> shown(c, R.id.list_visit));
		assertEquals("徐婷", row((XListView) c.findViewById(R.id.list_visit), 0, R.id.name));
	}

	@Test
	public void aRecycledRowOfAQuestionWithoutUrgencyShowsNoTag() {
		// Blanking one question's urgency gives an untagged row. Rendering row 2 into the view
		// made for tagged row 1 checks that a reused view hides the tag again.
		server.first("questions", "questionId", "Q02").addProperty("urgency", "");
		XListView undone = (XListView) center().findViewById(R.id.list_undone);
		View urgent = undone.getAdapter().getView(1, null, undone);
		assertEquals(View.VISIBLE, urgent.findViewById(R.id.urgent).getVisibility());
		View recycled = undone.getAdapter().getView(2, urgent, undone);
		assertEquals(View.GONE, recycled.findViewById(R.id.urgent).getVisibility());
	}

	@Test
	public void aReportedQuestionMovesFromUnfinishedToFinished() {
		QuestionCenter c = center();
		QuestionDetail d = detail(c, R.id.list_undone, 0);
		TitleBarView tb = (TitleBarView) d.findViewById(R.id.title_bar);
		assertEquals("未完成", tb.getBackDescribe().getText().toString());
		assertEquals("完成", tb.getbtnRight().getText().toString());
		assertEquals("紧急", tag(d));
		assertEquals("2014年10月08日 09:30", text(d, R.id.time));

		report(d, "已上门紧固合页");
		waitFor(() -> d.isFinishing());
		// 1212 is the result code the detail finishes with after a report. The server row is then
		// marked status 1 and holds the report text.
		assertEquals(1212, shadowOf(d).getResultCode());
		JsonObject q = server.first("questions", "questionId", "Q01");
		assertEquals("1", q.get("status").getAsString());
		assertEquals("已上门紧固合页", q.get("report").getAsString());

		// Hands 1212 to the center, then runs onPause and onResume through reflection so the lists
		// reload. Q01 has left the unfinished list.
		shadowOf(c).receiveResult(d.getIntent(), 1212, null);
		ReflectionHelpers.callInstanceMethod(c, "onPause");
		ReflectionHelpers.callInstanceMethod(c, "onResume");
		waitFor(() -> shown(c, R.id.list_undone));
		assertEquals("刘芳", row((XListView) c.findViewById(R.id.list_undone), 0, R.id.name));

		((TitleBarView) c.findViewById(R.id.title_bar)).getTitleRight().performClick();
		waitFor(() -> shown(c, R.id.list_unvisit));
		// The reported question now leads the unvisited list. Its detail shows the report and
		// hides 完成.
		QuestionDetail done = detail(c, R.id.list_unvisit, 0);
		assertEquals("未回访", tag(done));
		assertEquals("已上门紧固合页", text(done, R.id.visitdetail));
		assertEquals(View.GONE, ((TitleBarView) done.findViewById(R.id.title_bar)).getbtnRight().getVisibility());
	}

	@Test
	public void anEmptyReportOrOneOnAQuestionReportedMeanwhileIsRefused() {
		QuestionCenter c = center();
		QuestionDetail d = detail(c, R.id.list_undone, 1);
		// The dialog refuses an empty report with a toast and stays open.
		MyAlertDialog a = report(d, "");
		assertEquals("汇报内容不能为空。", notice());
		assertFalse(a.isFinishing());

		// Marking Q02 reported on the server makes the next report fail with 该问题已汇报, and the
		// detail stays open.
		server.first("questions", "questionId", "Q02").addProperty("status", "1");
		report(d, "已处理");
		waitFor(() -> ShadowToast.getLatestToast() != null && "该问题已汇报".equals(notice()));
		assertFalse(d.isFinishing());
	}

	@Test
	public void aCalledBackQuestionShowsItsReportGreyed() {
		QuestionCenter c = center();
		// Opened directly for a question already visited. The tag reads 已回访, time is grey and 完成
		// is hidden.
		Intent i = new Intent(c, QuestionDetail.class).putExtra("questionId", "Q08").putExtra("backto", "已完成");
		QuestionDetail d = start(QuestionDetail.class, i);
		waitFor(() -> shown(d, R.id.ll));
		assertEquals("已回访", tag(d));
		assertEquals("已更换灯带,客户满意", text(d, R.id.visitdetail));
		assertEquals(d.getResources().getColor(R.color.text_grey), ((TextView) d.findViewById(R.id.time)).getCurrentTextColor());
		assertEquals(View.GONE, ((TitleBarView) d.findViewById(R.id.title_bar)).getbtnRight().getVisibility());
	}
}
