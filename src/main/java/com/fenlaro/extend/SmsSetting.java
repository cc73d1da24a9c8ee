package com.fenlaro.extend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class SmsSetting {
	private LinkedHashSet<String> 	mToList			= new LinkedHashSet<String>();
	private String					mBody			= "";
	
	/**
	 * parse data from jnlua: recipients under "to", in the value shapes MailSetting takes, and the
	 * text under "body"
	 */
	@SuppressWarnings("unchecked")
	public static SmsSetting from(HashMap<String, Object> luaTable)
	{
		SmsSetting smsSetting = new SmsSetting();
		
		if (luaTable == null)
			return smsSetting;
		
		for (Map.Entry<String, Object> entry : luaTable.entrySet())
		{
			String 	strKey		= entry.getKey();
			Object 	objValue 	= entry.getValue();
			
			if (strKey == null || strKey.length() <= 0 || objValue == null)
				continue;
			
			// Keys match in any case and with spaces around them, so " TO " reads as "to".
			strKey = strKey.toLowerCase().trim();
			if ("to".equals(strKey))							//To List
			{
				MailSetting.addStringObjectToCollection(smsSetting.mToList, objValue);
			}
			else if ("body".equals(strKey))						//Body
			{
				// A body that is not a string, such as a Lua number, is dropped and the body stays
				// empty.
				if (objValue instanceof String)
					smsSetting.mBody = (String)objValue;
			}
		}
		
		return smsSetting;
	}
	
	/**
	 * builds an SMS compose intent for the recipients, with the text as sms_body
	 */
	public Intent toIntent()
	{
		// Recipients join with semicolons in the order first added, so "1" then "2" gives
		// smsto:1;2.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", mToList)));
		
		if (mBody.length() > 0)
			intent.putExtra("sms_body", mBody);
		
		return intent;
	}
}
