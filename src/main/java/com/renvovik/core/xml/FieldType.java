package com.renvovik.core.xml;

/**
 * Classifies how a field maps to XML; NotDefined is the default value.
 */
public enum FieldType {
    /**
     * The default value for enum.
     */
    NotDefined,

    /**
     * Primitive, Enum, String and Date type are treated as pseudo primitive type.
     */
    PseudoPrimitive,

    /**
     * The composite type indicate that this field is a compound type.
     */
    Composite,
    
    /**
     *  Collection type is one of: Array, List, Map. 
     */
	Collection
}
