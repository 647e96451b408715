/*
 * Maps an HTTP status code string to a readable reason from app resources, falling back to the
 * notResponse string when the code is not listed.
 */
package com.hikvision.automobile.http;

import android.content.Context;
import android.content.res.Resources;

import com.haizhen.customone.R;

public class HttpStatusText {

	public static String getStatusReason(String code, Context context){
		String reason = null;
		Resources res = context.getResources();
		String notResponse = res.getString(R.string.notResponse);
		String[] codes = res.getStringArray(R.array.http_code_list);
		// Codes and reasons are parallel arrays matched by index, so reasons must be at least as
		// long as codes. The first match wins, and a null code matches nothing.
		String[] reasons = res.getStringArray(R.array.http_reasion_list);
		
		for(int iIndex = 0,nSize=codes.length;iIndex<nSize;iIndex++){
			if(codes[iIndex].equals(code)){
				reason = reasons[iIndex];
				break;
			}
		}
		
		return reason != null ? reason : notResponse;
	}
}
