package com.tallavik.android.core;

/**
 * Exceptions of this type are thrown if any of the arguments
 * passed into a API function is deemed to be invalid
 */
public class RazerArgumentException extends IllegalArgumentException
{
	/**
	 * Unchecked because it extends IllegalArgumentException, so callers need not declare it.
	 */
	private static final long serialVersionUID = -3473570528732101038L;

	/**
	 * Name of the field triggering the exception.
	 */
	private final String m_field;
	
	/**
	 * Create a new exception specifying the failing field and the reason for failure.
	 * @param field Name of the failing field.
	 * @param message The reason for failure.
	 */
	public RazerArgumentException(String field,String message)
	{
		super(message);
		m_field = field;
	}	
	
	
	/**
	 * Get the name of the field that caused the exception.
	 * @return String representation of the failing field.
	 */
	public String GetField()
	{
		return m_field;
	}
	
	/**
	 * Check if the failing field was the one specified by fieldname.
	 * @param fieldname Descriptor of the field to check against.
	 * @return True if the failing field matches, false otherwise.
	 */
	public boolean FailedFieldIs(String fieldname)
	{
		// The comparison is case-sensitive. It throws NullPointerException if the exception was
		// built with a null field name.
		return m_field.equals(fieldname);
	}
}
