/*
 * Declares an empty class with no fields or methods.
 */
package com.android.data;

public class Login 
{
}
