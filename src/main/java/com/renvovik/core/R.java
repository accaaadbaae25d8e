package com.renvovik.core;

public final class R {

	public static final class drawable {

		public static final int ic_launcher = 2130837699;

		public static final int toast_bg = 2130837959;

	}

	public static final class id {

		public static final int actions_no_action = 2131428189;

	}

	public static final class layout {

		public static final int main = 2130903171;

	}

	public static final class menu {

		public static final int actions = 2131558400;

	}

	public static final class string {

		public static final int app_name = 2131099686;

	}

	public static final class style {

		public static final int AppBaseTheme = 2131230720;

		public static final int AppTheme = 2131230724;

	}

}
