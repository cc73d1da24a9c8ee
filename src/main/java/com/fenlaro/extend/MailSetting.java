/*
 * Collects the parts of an email from a Lua table and turns them into an Android send intent. from
 * walks the table's keys. It sends recipient values through addStringObjectToCollection into the
 * live sets that the getters return, and it passes string and boolean values to the setters.
 * toIntent then reads that state, picks a single or a multi-stream send action, and adds only the
 * extras that are non-empty. Recipients and attachments are kept in LinkedHashSets, so duplicates
 * collapse and the order in which items were first added is kept.
 */
package com.fenlaro.extend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class MailSetting {
	public static final int REQUEST_MAIL_POPUP_RESULT = 13456;
	
	private LinkedHashSet<String> 	mToList			= new LinkedHashSet<String>();
	private LinkedHashSet<String> 	mCcList			= new LinkedHashSet<String>();
	private LinkedHashSet<String> 	mBccList		= new LinkedHashSet<String>();
	/**
	 * The subject and body start empty, and the setters turn null into an empty string, so
	 * toIntent can call length on them without a null check.
	 */
	private String					mSubject		= "";
	private String					mBody			= "";
	private boolean					mIsHtml			= false;
	private LinkedHashSet<Uri>		mFileAttachments= new LinkedHashSet<Uri>();
	
	/**
	 * attachments are not supported yet, this does nothing
	 */
	@SuppressWarnings("unused")
	public static void addFileAttachmentObjectToCollection(Context context, LinkedHashSet<Uri> linkedHashSet, Object rawObj)
	{
		return;
	}
	
	@SuppressWarnings("rawtypes")
	public static void addStringObjectToCollection(LinkedHashSet<String> linkedHashSet, Object rawObj)
	{
		try
		{
			// A null target or value adds nothing. Any exception thrown while adding is caught and
			// dropped, so entries added before it stay in the set.
			if (linkedHashSet == null || rawObj == null)
				return;
			
			if (rawObj instanceof String) //with string
				linkedHashSet.add((String)rawObj);
			else if (rawObj instanceof String[]) //with string array
			{
				for (String objStr : (String[])rawObj)
				{
					linkedHashSet.add(objStr);
				}
			}
			else if (rawObj instanceof HashMap) //with string array
			{
				@SuppressWarnings("unchecked")
				HashMap<Object, Object> originHashMap = (HashMap<Object, Object>)rawObj;
				
				// For a map only the values are used and the keys are ignored; a map holding 'a@x'
				// and 'b@x' adds both in the map's iteration order, and values that are not String
				// are skipped.
				for (Map.Entry<Object, Object> entry : originHashMap.entrySet())
				{
					Object objValue = entry.getValue();
					if (objValue instanceof String)
					{
						linkedHashSet.add((String)objValue);
					}
				}
			}
			else if (rawObj instanceof Collection) //with Collection, extend from ArrayList, HashSet, Queue
			{
				// Items in a collection that are not String are skipped.
				for (Object objItem : (Collection)rawObj)
				{
					if (objItem instanceof String)
						linkedHashSet.add((String)objItem);
				}
			}
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * parse data from jnlua
	 */
	@SuppressWarnings("unchecked")
	public static MailSetting from(Context context, HashMap<String, Object> luaTable)
	{
		MailSetting mailSetting = new MailSetting();
		
		// A null table gives an empty setting, for which toIntent builds a plain ACTION_SEND of
		// type text/plain with no extras.
		if (luaTable == null)
			return mailSetting;
		
		for (Map.Entry<String, Object> entry : luaTable.entrySet())
		{
			String 	strKey		= entry.getKey();
			Object 	objValue 	= entry.getValue();
			
			// Entries with a null or empty key or a null value are skipped.
			if (strKey == null || strKey.length() <= 0 || objValue == null)
				continue;
			
			
			// Matching ignores case and surrounding spaces, so ' To ' or 'BCC' still reaches its
			// branch. Keys made only of spaces become empty and match nothing, and unknown keys
			// are ignored.
			strKey = strKey.toLowerCase().trim();
			if ("to".equals(strKey))							//To List
			{
				addStringObjectToCollection(mailSetting.getToList(), objValue);
			}
			else if ("cc".equals(strKey))						//CC List
			{
				addStringObjectToCollection(mailSetting.getCcList(), objValue);
			}
			else if ("bcc".equals(strKey))						//BCC List
			{
				addStringObjectToCollection(mailSetting.getBccList(), objValue);
			}
			else if ("subject".equals(strKey))					//Subject
			{
				if (objValue instanceof String)
					mailSetting.setSubject((String)objValue);
			}
			else if ("body".equals(strKey))						//Body, if isBodyHtml = true, that content should have Html tag to show properly
			{
				if (objValue instanceof String)
					mailSetting.setBody((String)objValue);
			}
			else if ("isbodyhtml".equals(strKey))				//Html flag
			{
				// Only a real Boolean sets the flag, so the string 'true' leaves the flag false.
				if (objValue instanceof Boolean)
					mailSetting.setHtmlFlag((Boolean)objValue);
			}
			else if ("attachment".equals(strKey))				//Attachment file
			{
				// A map of attachments is unpacked value by value; any other value is passed on
				// whole.
				if (objValue instanceof HashMap)
				{
					for (Map.Entry<Object, Object> mapEntry : ((HashMap<Object, Object>) objValue).entrySet()) {
						Object value = mapEntry.getValue();
						
						addFileAttachmentObjectToCollection(context, mailSetting.getFileAttachments(), value);
					}
				}
				else
				{
					addFileAttachmentObjectToCollection(context, mailSetting.getFileAttachments(), objValue);
				}
			}
		}
		
		return mailSetting;
	}
	
	/**
	 * builds a send intent, using SEND_MULTIPLE when there is more than one attachment
	 */
	public Intent toIntent()
	{
		Intent intent = null;
		
		// More than one attachment needs ACTION_SEND_MULTIPLE with an ArrayList of Uris. With one
		// attachment the Uri goes in as a single EXTRA_STREAM, and with none no stream extra is
		// set.
		if (mFileAttachments.size() > 1)
		{
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(mFileAttachments));
		}
		else
		{
			intent = new Intent(Intent.ACTION_SEND);
			if (mFileAttachments.size() == 1)
				intent.putExtra(Intent.EXTRA_STREAM, mFileAttachments.iterator().next());
		}
		
		
		intent.setType(mIsHtml ? "text/html" : "text/plain");
		
		if (mToList.size() > 0)
		{
			// toArray yields a String array in insertion order, which is the form EXTRA_EMAIL
			// expects.
			intent.putExtra(Intent.EXTRA_EMAIL, mToList.toArray(new String[0]));
		}
		
		if (mCcList.size() > 0)
		{
			intent.putExtra(Intent.EXTRA_CC, mCcList.toArray(new String[0]));
		}
		
		if (mBccList.size() > 0)
		{
			intent.putExtra(Intent.EXTRA_BCC, mBccList.toArray(new String[0]));
		}
		
		if (mSubject.length() > 0)
			intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
		
		if (mBody.length() > 0)
		{
			// With the html flag set, Html.fromHtml parses the body into styled text so that tags
			// are rendered rather than shown; otherwise the raw string is sent.
			if (mIsHtml)
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mBody));
			else
				intent.putExtra(Intent.EXTRA_TEXT, mBody);
		}
		
		return intent;
	}

	public void setHtmlFlag(boolean isHtml)
	{
		mIsHtml = isHtml;
	}
	
	public void setSubject(String subject)
	{
		if (subject != null)
			mSubject = subject;
		else
			mSubject = "";
	}
	
	public void setBody(String body)
	{
		if (body != null)
			mBody = body;
		else
			mBody = "";
	}
	
	public boolean isHtml() {
		return mIsHtml;
	}

	/**
	 * The getters return the live sets, not copies, which is how from fills them; anything a
	 * caller adds appears in the next toIntent.
	 */
	public LinkedHashSet<String> getToList() {
		return mToList;
	}

	public String getSubject() {
		return mSubject;
	}

	public LinkedHashSet<Uri> getFileAttachments() {
		return mFileAttachments;
	}

	public LinkedHashSet<String> getCcList() {
		return mCcList;
	}

	public LinkedHashSet<String> getBccList() {
		return mBccList;
	}
	
}
