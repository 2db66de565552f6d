/* Stand-in for the host's telephony adaptor API, which no registry serves: only what the adaptor and the console host use. */
package com.adobe.connectpro.telephony.adaptor;

import java.util.ArrayList;
import java.util.List;

public class ValidateException extends AdaptorException
{
	private List<String> invalidFields = new ArrayList<String>();

	public ValidateException(FailureCode failureCode)
	{
		super(failureCode);
	}

	public void setErrorCode(FailureCode failureCode)
	{
		this.failureCode = failureCode;
	}

	public List<String> getInvalidFields()
	{
		return invalidFields;
	}

	public void setInvalidFields(List<String> invalidFields)
	{
		this.invalidFields = invalidFields;
	}
}
