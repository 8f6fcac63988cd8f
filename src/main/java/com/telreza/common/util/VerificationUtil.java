/*
 * Static input checks that return a boolean, most of them showing a toast through T to explain a
 * failure. The string helpers at the end treat blank text and the word null as empty.
 */
package com.telreza.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.EditText;

/**
 * 字符串验证工具类
 */
public class VerificationUtil {
	
	@SuppressLint("NewApi")
	public static  boolean isSame(Context context,String str1,String str2,String toptip){
		boolean bSame = true;
		
		// Empty input does not return early, so the equality test still runs; with str1 empty and
		// str2 equal to a, both messages show and the result is false.
		if(str1.isEmpty()){
			T.showLong(context, "输入为空！");
			bSame = false;
		}else if(str2.isEmpty()){
			T.showLong(context, "输入为空！");
			bSame = false;
		}
		
		if(!str1.equals(str2)){
			T.showLong(context, toptip);
			bSame = false;
		}		
		return bSame;
	}
	
	
	public static boolean isPhoneNumberValid(Context context,String phoneNumber){		
		// Only the length is checked, so any 11-character string passes, digits or not.
		if(phoneNumber.length() != 11){
			T.showShort(context, "手机号格式不正确！");
			return false;
		}else{
			return true;
		}
		
	}
	
	public static boolean isPwdLengthValid(Context context,String pwd){		
		int pwdLength = pwd.length();	
		// Accepted lengths are 6 through 16 inclusive.
		if(pwdLength<6 || pwdLength>16){
			T.showShort(context, "密码格式不正确，请重新输入！");
			return false;
		}else
			return true;
	}
	
	
	
	@SuppressLint("NewApi")
	public static boolean verificationEditText(Context context,EditText et,String toptips){
		boolean bResult = true;
		if(et.getText().toString().isEmpty()){
			T.showShort(context, toptips.isEmpty()?"输入为空":toptips);
			bResult =  false;
		}
		
		return bResult;
	}
	
	/*
	 * 验证手机号码
	 */
	@SuppressLint("NewApi")
	public static boolean verificationPhone(Context context,String phone){
		boolean bResult = true;
		if(phone.isEmpty()){
			T.showShort(context, "请输入手机号");
			bResult =  false;
		}else{
			if(phone.length() != 11){
				T.showShort(context, "手机号格式不正确，请重新输入");
				bResult =  false;
			}
		}
		return bResult;
	}
	
	/**
	 * 验证两个字符串，不一致时给出提示
	 * @param context
	 * @param str1
	 * @param str2
	 * @param toptips
	 * @return  总是返回true
	 */
	@SuppressLint("NewApi")
	public static boolean verificationTwoString(Context context,String str1,String str2,String toptips){
		if(!str1.equals(str2)){
			if(toptips.isEmpty()){
				T.showShort(context, "两次输入不一致");
			}else{
				T.showShort(context, toptips);
			}
		}		
		return true;
	}
	
	/**
	 * 验证是否为空
	 * @param str
	 */
	public static boolean verificationIsEmptyStr(String str){		  
        // The text is trimmed first, so spaces alone or " null " count as empty; the null match
        // here is case-sensitive.
        if(str == null || "".equals(str.trim()) || "null".equals(str.trim())){  
            return true;  
        } else{  
            return false;  
        }
	}
	
	/**
	 * 验证为数字
	 * @param str
	 */
	public static boolean verificationIsNumber(String str){
		// Only ASCII digits pass, with no sign, decimal point or spaces, so 12a and -1 both give
		// false.
		if(verificationIsEmptyStr(str))
			return false;
		else
			return str.matches("[0-9]+");
	}
	
	/**
	 * null字符串替换为""
	 * @param str
	 */
	public static String replaceNullStr(String str){
		// Unlike verificationIsEmptyStr, this comparison ignores case, so NULL also becomes empty;
		// any other string is returned untrimmed.
		if(str == null || "null".equals(str.toLowerCase().trim())){
			return "";
		}
		else
			return str;
	}
	
	
}
