/*
 * Checked exception with no fields or members beyond its serial version ID.
 */
package cn.nordaza.yiyidays.exceptions;

public class WebServiceException extends Exception {

    private static final long serialVersionUID = 5134669912553897766L;

}
