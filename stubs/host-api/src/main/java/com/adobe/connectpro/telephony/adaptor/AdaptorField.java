/* Stand-in for the host's telephony adaptor API, which no registry serves: only what the adaptor and the console host use. */
package com.adobe.connectpro.telephony.adaptor;

public class AdaptorField
{
	public enum InMeetingDisplayLevel { NONE, PARTICIPANTS }
	public enum UIType { HIDDEN, TEXT, URL }

	private final String id;
	private String name;
	private boolean required;
	private boolean userDefined;
	private InMeetingDisplayLevel inMeetingDisplayLevel;
	private UIType uiType;

	public AdaptorField(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public boolean isRequired() { return required; }
	public boolean isUserDefined() { return userDefined; }
	public InMeetingDisplayLevel getInMeetingDisplayLevel() { return inMeetingDisplayLevel; }
	public UIType getUIType() { return uiType; }

	public void setName(String name) { this.name = name; }
	public void setRequired(boolean required) { this.required = required; }
	public void setUserDefined(boolean userDefined) { this.userDefined = userDefined; }
	public void setInMeetingDisplayLevel(InMeetingDisplayLevel level) { this.inMeetingDisplayLevel = level; }
	public void setUIType(UIType uiType) { this.uiType = uiType; }

	public String toString()
	{
		return id + " name=" + name + " required=" + required + " userDefined=" + userDefined
				+ " display=" + inMeetingDisplayLevel + " ui=" + uiType;
	}
}
