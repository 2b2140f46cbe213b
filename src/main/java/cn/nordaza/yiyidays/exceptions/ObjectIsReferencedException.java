/*
 * Checked exception with no fields or members beyond its serial version ID.
 */
package cn.nordaza.yiyidays.exceptions;

public class ObjectIsReferencedException extends Exception {

    private static final long serialVersionUID = 4059649719829627899L;

}
