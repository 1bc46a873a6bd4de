/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.tv24.premium;

public class DataBindingTriggerClass {

}
