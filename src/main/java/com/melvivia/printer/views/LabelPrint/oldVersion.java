/*
 * Empty class with no fields or methods.
 */
package com.melvivia.printer.views.LabelPrint;

public class oldVersion {
}
