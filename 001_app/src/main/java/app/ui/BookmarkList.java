/*
 * Wraps a Vector of Track objects and renders them one per line, or "bookmarks is null" when no
 * Vector was given.
 */
package app.ui;

import java.util.Vector;

public final class BookmarkList
{
	public Vector bookmarks;
	
	public BookmarkList(Vector bookmarks)
	{
		this.bookmarks=bookmarks;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		if(bookmarks!=null)
		{
			Track t;
			for (int i=0;i<bookmarks.size();i++)
			{
				t=(Track)bookmarks.elementAt(i);
				sb.append(t.toString()).append("\n");
			}
		}
		else
		{
			sb.append("bookmarks is null");
		}
		
		return sb.toString();
 	}
}
