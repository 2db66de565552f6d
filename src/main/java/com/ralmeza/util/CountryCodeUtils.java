/*
 * Returns a leading prefix of a digit pattern, one, two or three characters long, chosen by its
 * first two digits, or an empty string when no prefix applies.
 */
package com.ralmeza.util;

public class CountryCodeUtils {

	public static String findCCodeInPatt( char[] pattern )  {
        
        int numdigs = 2;
                
        int d1 = 0;
        int d2 = 0;
        
        String buff = "";
        // The pattern needs at least two characters, or these reads throw.
        d1 = pattern[0] - '0'; 
        d2 = pattern[1] - '0'; 
        
        switch( d1 ) {
            // A first digit of 1 or 7 gives a one-digit prefix whatever digit follows, so '1234'
            // gives '1'.
            case 1:
            case 7:
                numdigs = 1;
                break;
                
            // Each remaining first digit keeps two digits unless its second digit is listed:
            // '4412' gives '44', while '4201' gives '420'.
            case 2 :
                if( d2 != 0 && d2 != 7 )
                    numdigs = 3;
                break;
            
            case 3:
                if( d2 == 5 || d2 == 7 || d2 == 8 )
                    numdigs = 3;
                break;
                
            case 4:
                if( d2 == 2 )
                    numdigs = 3;
                break;
          
            case 5:
                if( d2 == 0 || d2 == 9 )
                    numdigs = 3;
                break;
                
            case 6:
                if( d2 >= 7 )
                    numdigs = 3;
                break;
            
            case 8:
                if( d2 == 0 || d2 == 3 || d2 == 5 || d2 >= 7 )
                    numdigs = 3;
                break;
                    
            case 9:
                if( d2 == 6 || d2 == 7 || d2 == 9 )
                    numdigs = 3;
                break;
                
    
            // A first character outside 1 to 9 gives an empty result.
            default:
                numdigs = 0;
                break;            
                
            }                                  
         
        // A non-digit second character also gives an empty string, as does a pattern shorter than
        // the chosen length.
        if( d2 < 0 || d2 > 9 ) {
            numdigs = 0;
        }   
        else if( pattern.length < numdigs ) {
            numdigs = 0;
        }
        else {
            for(int i=0; i< numdigs; i++ ) {
                buff += pattern[i];
            }
        }
        
        return buff;
    }
}
