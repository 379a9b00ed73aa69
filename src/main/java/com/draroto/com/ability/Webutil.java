/*
 * Declares an empty public class with no fields or methods.
 */
package com.draroto.com.ability;

public class Webutil {

}
