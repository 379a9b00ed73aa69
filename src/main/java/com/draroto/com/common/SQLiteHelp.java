/*
 * Declares an empty public class with no fields or methods.
 */
package com.draroto.com.common;

public class SQLiteHelp {

}
