/* Stand-in for the host's telephony adaptor API, which no registry serves: only what the adaptor and the console host use. */
package com.adobe.connectpro.telephony.adaptor;

public class AdaptorException extends Exception
{
	protected FailureCode failureCode;

	public AdaptorException(FailureCode failureCode)
	{
		super(String.valueOf(failureCode));
		this.failureCode = failureCode;
	}

	public FailureCode getFailureCode()
	{
		return failureCode;
	}
}
