/* Stand-in for the host's telephony adaptor API, which no registry serves: only what the adaptor and the console host use. */
package com.adobe.connectpro.telephony.adaptor;

public class DialInStep
{
}
