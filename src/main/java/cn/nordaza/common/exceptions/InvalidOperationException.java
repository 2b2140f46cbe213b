/*
 * A checked exception that adds nothing to Exception but a serialization id.
 */
package cn.nordaza.common.exceptions;

public class InvalidOperationException extends Exception
{
	private static final long serialVersionUID = 7089554034569084391L;
}
