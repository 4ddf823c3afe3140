/*
 * Two static checks on a string's chars. The first returns true unless some char is 65533 or
 * 65535, so an empty string passes. The second looks for a fixed three-char substring.
 */
package com.google.zxing;

class IsChineseOrNot
{
	
	public static final boolean isChineseCharacter(String chineseStr){
        char[] charArray = chineseStr.toCharArray();
        boolean isChinese = true;
        for (int i = 0; i < charArray.length; i++){
        	if((charArray[i] >= 0 && charArray[i] < 65533)||(charArray[i] > 65533 && charArray[i] < 65535)){
        		continue; 
        	}else{
        		isChinese = false;
        		break;
        	}
        }
        return isChinese;
    }

	public static final boolean isSpecialCharacter(String str){
		boolean isSpecialCharacterOrNot = false;
		
		if(str.contains("\u00ef\u00bf\u00bd")){
			isSpecialCharacterOrNot = true;				    		
		}
		return isSpecialCharacterOrNot;
		
	}
}
