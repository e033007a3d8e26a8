/*
 * Unchecked error for failures when reading a family definition. The two prefixes are concatenated
 * with the family name, for example PARSING_ERROR + "news" gives "There was an error parsing the
 * family news".
 */
package com.calletro.genericapp.zapp.uibuilder.exceptions;

public class FamilyParsingException extends RuntimeException {

    public final static String PARSING_ERROR = "There was an error parsing the family ";
    public final static String FAMILY_NOT_FOUND = "Family not found ";

    public FamilyParsingException(){
        super();
    }

    public FamilyParsingException(String message){
        super(message);
    }
}
