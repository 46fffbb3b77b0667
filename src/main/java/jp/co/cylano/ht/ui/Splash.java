/*
 * Declares an empty class with no fields, constructors or methods.
 */
package jp.co.cylano.ht.ui;

public class Splash{
}
