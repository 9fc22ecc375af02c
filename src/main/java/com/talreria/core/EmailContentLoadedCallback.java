/*
 * Receives the content item that EmailContentThread requested for one header, strips script blocks
 * from its HTML through removeTag, and passes the summary or title, the title and the HTML to
 * Utils.sendEmail with the fragment's activity.
 */
package com.talreria.core;

import com.talreria.core.model.ContentHeader;
import com.talreria.core.model.ContentItem;
import com.talreria.core.resources.XmlResourceLoadedCallback;

import java.util.regex.Pattern;

class EmailContentLoadedCallback implements XmlResourceLoadedCallback<ContentItem> {
	

	final EmailContentThread thread;
	private final ContentHeader header;
	EmailContentLoadedCallback( EmailContentThread thread, ContentHeader header ) {
		this.thread = thread;
		this.header = header;
	}
	
	
	
	/**
	 * Mails the item's HTML with script blocks stripped. When the summary is empty, the title is
	 * passed in its place.
	 */
	public void xmlResourceLoaded(ContentItem resource) {
		String emailContent = resource.getContentDetail();
		// The head-end and body-end markers bound the part that is cleaned, so scripts before
		// </head> are kept.
		emailContent = removeTag( emailContent, "</head>", "</body>", "<script", "</script>" );
		// getSummary must not return null here.
		if ( header.getSummary().equals("") ) {
			Utils.sendEmail( thread.fragment.getActivity(), header.getTitle(), header.getTitle(), emailContent, Utils.EMAIL_CONTENT_TYPE_HTML );
		} else  {
			Utils.sendEmail( thread.fragment.getActivity(), header.getSummary(), header.getTitle(), emailContent, Utils.EMAIL_CONTENT_TYPE_HTML );
		}
	}
	
	/**
	 * Keeps everything before the first </head> and after the first </body>, and removes every
	 * <script ... </script> block between them (from the start, or to the end, where one is missing).
	 */
	private String removeTag(String content, String bodyTag, String bodyEndTag, String removeTag, String removeEndTag ) {
		int bodyTagIndex = content.indexOf( bodyTag );
		int bodyTagEndIndex = content.indexOf( bodyEndTag );
		int removeTagIndex = content.indexOf( removeTag );
		int removeTagEndIndex = content.indexOf( removeEndTag, removeTagIndex);
		// A fragment without either marker is taken as body from its start or to its end.
		if ( bodyTagIndex < 0 ) {
			bodyTagIndex = 0;
		}
		if ( bodyTagEndIndex < 0 ) {
			// With no </body>, this makes the end slice empty and lets the body run to the end of
			// the string; for example, length 50 gives 43, and 43 + 7 = 50.
			bodyTagEndIndex = content.length() - bodyEndTag.length();
		}
		String begin = content.substring(0, bodyTagIndex );
		String end = content.substring( bodyTagEndIndex + bodyEndTag.length(), content.length() ); 
		// The body keeps both markers: it starts at </head> and ends just after </body>.
		String body = content.substring( bodyTagIndex, bodyTagEndIndex + bodyEndTag.length() ); 
		while ( body.contains( removeTag ) ) {
			int beginIndex = body.indexOf( removeTag ); 
			// endIndex is the first </script> anywhere in the body, so it must come after the
			// opening tag; for example, <script>x</script> starting at 10 gives a removeString of
			// those 18 characters.
			int endIndex = body.indexOf( removeEndTag );
			String removeString = body.substring( beginIndex, endIndex + removeEndTag.length() ); 
			// Each pass removes every copy of the first block found.
			body = body.replaceAll( Pattern.quote( removeString ), "");
		}
		return begin + body + end;
				
	}
	
}
