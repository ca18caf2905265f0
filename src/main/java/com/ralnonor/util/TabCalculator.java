/*
 * Measures and rebuilds the leading whitespace of text lines for a fixed tab width. The count
 * methods turn whitespace into a column count, tabIn and tabOut shift a count by one tab width,
 * and countToString turns a count back into whitespace built from the tab unit chosen at
 * construction plus spaces. The String-taking methods chain these steps, and computeMinShiftCount
 * applies the count to every line of a buffer.
 */
package com.ralnonor.util;

public class TabCalculator
	{
	private int    tabWidth;
	private String tab;
	private boolean spacesForTabs;
	public TabCalculator(int displayTabWidth, boolean spacesForTabs)
		{
		tabWidth = displayTabWidth;
		this.spacesForTabs = spacesForTabs;
		if (spacesForTabs)
			{
			// The tab unit is what countToString appends for each full tab width in a count.
			tab = Misc.newString(' ', displayTabWidth);
			}
		else
			{
			tab = "\t";
			}
		}

	public String[] calculateIndentPrefixes()
		{
		return spacesForTabs ? new String[] { tab, "" } : new String[] { "\t", tab, "" };
		}
	
	public String tabIn(String s)
		{
		// Only the new indentation is returned; the text after the whitespace is dropped, unlike
		// insertTab.
		int count = countLeadingWhitespace(s);
		count = tabIn(count);
		return countToString(count);
		}

	public String insertTab(String s)
		{
		int[] results = new int[2];
		countLeadingWhitespace(s, results);
		int count = tabIn(results[0]);
		// results[1] indexes the first non-whitespace character, so the rest of the line follows
		// the new indent: with width 4 in tab mode, "\t x" counts 5, becomes 9, and renders as two
		// tabs and a space.
		return countToString(count) + s.substring(results[1], s.length());
		}
		
	public String tabInWhole(String s)
		{
		int count = countWholeLine(s);
		count = tabIn(count);
		return countToString(count);
		}

	public String tabOut(String s)
		{
		int count = countLeadingWhitespace(s);
		count = tabOut(count);
		return countToString(count);
		}
		
	public String normalize(String s)
		{
		int[] results = new int[2];
		countLeadingWhitespace(s, results);
		return countToString(results[0]) + s.substring(results[1], s.length());
		}
		
	public String normalizeLeadingWhitespace(String s)
		{
		int count = countLeadingWhitespace(s);
		return countToString(count);
		}

	public int countLeadingWhitespace(String s)
		{
		int count = 0;
		for (int i = 0; i < s.length(); i++)
			{
			char ch = s.charAt(i);
			if (ch == ' ')
				{
				count++;
				}
			else 
				if (ch == '\t')
					{
					// A tab adds a full tabWidth wherever it sits, not the distance to the next
					// stop, so " \t" counts 5 with width 4.
					count += tabWidth;
					}
				else
					{
					break;
					}
			}
		return count;
		}
		
	public void countLeadingWhitespace(String s, int results[])
		{
		countLeadingWhitespace(s, 0, results);
		}
		
	public void countLeadingWhitespace(String s, int start, int results[])
		{
		int i, count = 0;
		for (i = start; i < s.length(); i++)
			{
			char ch = s.charAt(i);
			if (ch == ' ')
				{
				count++;
				}
			else 
				if (ch == '\t')
					{
					count += tabWidth;
					}
				else
					{
					break;
					}
			}
		results[0] = count;
		results[1] = i;
		}
		
	public int countWholeLine(String s)
		{
		int count = 0, i;
		boolean inLeadingWhitespace = true;
		for (i = 0; i < s.length(); i++)
			{
			char ch = s.charAt(i);
			if (ch == ' ')
				{
				count++;
				}
			else 
				if (ch == '\t' && inLeadingWhitespace)
					{
					count += tabWidth;
					}
				else
					{
					// A CR or LF ends the line.
					if (ch == '\r' || ch == '\n')
						{
						break;
						}
					inLeadingWhitespace = false;
					count++;
					}
			}
		return count;
		}

	public int nextTabStop(int count)
		{
		// Rounds up to a multiple of tabWidth, as roundUp does: width 4 turns 5 into 8 and leaves
		// 8 as 8.
		return (((count + tabWidth-1)/tabWidth)*tabWidth);
		}

	public int tabIn(int count)
		{
		return count + tabWidth;
		}

	public int tabOut(int count)
		{
		// Clamped so indentation never goes negative.
		return Math.max(count - tabWidth, 0);
		}

	public String countToString(int count)
		{
		StringBuffer sb = new StringBuffer();
		// Full tab widths become tab units and the remainder spaces: width 4 and count 10 give two
		// units and two spaces, while zero or a negative count gives an empty string.
		while (count >= tabWidth)
			{
			sb.append(tab);
			count -= tabWidth;
			}
		while (count > 0)
			{
			sb.append(' ');
			count -= 1;
			}
		return sb.toString();
		}
		
	public int countLeadingWhitespace(char[] buffer, int offset)
		{
		int count = 0;
		for (int i = offset; i < buffer.length; i++)
			{
			char ch = buffer[i];
			if (ch == ' ')
				{
				count++;
				}
			else 
				if (ch == '\t')
					{
					count += tabWidth;
					}
				else
					{
					break;
					}
			}
		return count;
		}

	public void countLeadingWhitespace(char[] buffer, int offset, int results[])
		{
		int i, count = 0;
		for (i = offset; i < buffer.length; i++)
			{
			char ch = buffer[i];
			if (ch == ' ')
				{
				count++;
				}
			else 
				if (ch == '\t')
					{
					count += tabWidth;
					}
				else
					{
					break;
					}
			}
		results[0] = count;
		results[1] = i;
		}

	/**
	 * Starting at tabWidth caps the result, which is the smallest leading-whitespace count over
	 * all lines; an empty buffer returns tabWidth.
	 */
	public int computeMinShiftCount(char[] buffer)
		{
		int minShiftCount = tabWidth;
		int lineStart = 0, bufferLength = buffer.length;
		char ch = 0;
		while (lineStart < bufferLength)	
			{
			int shiftCount = countLeadingWhitespace(buffer, lineStart);
			if (minShiftCount > shiftCount)
				{
				minShiftCount = shiftCount;
				}
			if (minShiftCount == 0)
        {
        break;
        }
			int pos = lineStart;
			while (pos < bufferLength)
				{
				ch = buffer[pos];
				if (ch == '\r' || ch == '\n')
					{
					break;
					}
        pos++;
				}
			if (pos < bufferLength)
				{
				// A CR LF pair is one break; otherwise the LF would be scanned as an empty line
				// whose count of zero would end the search with 0.
				if (ch == '\r' && pos+1 < bufferLength && buffer[pos+1] == '\n')
					{
					pos++;
					}
				lineStart = pos+1;
				}
			else
				{
				lineStart = pos;
				}
			}
		return minShiftCount;
		}

	public int getTabWidth()
		{
		return tabWidth;
		}

	public String getTab()
		{
		return tab;
		}
	 
	public boolean getSpacesForTabs()
		{
		return spacesForTabs;
		}
		
	public int roundUp(int count)
		{
		return (((count + tabWidth-1)/tabWidth)*tabWidth);
		}

	}
