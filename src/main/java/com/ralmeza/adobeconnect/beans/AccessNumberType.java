/*
 * Holds one access number entry: a location, a type, a number and a language. All four are set
 * together by the constructor and are then only read, since the class has no setters.
 */
package com.ralmeza.adobeconnect.beans;

public class AccessNumberType {

    private String location;
    private String type;
    private String number;
    private String language;


    public String getLocation() {
        return location;
    }

    public String getType() {
        return type;
    }

    public String getNumber() {
        return number;
    }

    public AccessNumberType(String location,String type,String number,String language){
        this.location = location;
        this.type = type;
        this.number = number;
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
