package com.ralnonor.util;

import java.util.ArrayList;
import java.util.List;

//
// Wildcard matching with backtracking over '*' positions.
//

public class Wildcard
	{
	/**
	 * Holds one char[] per parsed pattern. The stack is reused across matches and only grows.
	 */
	private ArrayList patterns = new ArrayList();
	private int[] stack = new int[0];
	/**
	 * Parses the given wildcard pattern. When wildcard matches
	 * are examined by the match() function, these will be used
	 * to match against.
	 *
	 * @return  If the parse fails, returns an error message.
	 *          If the parse succeeds, return {@code null}.
	 */
	public String parse(String wildPattern)
		{
		return parsePatterns(wildPattern, patterns);
		}
	
	public boolean match(String name)
		{
		char[] namechars = name.toCharArray();
		// An empty name never matches, not even "*".
		if (namechars.length == 0) return false;
		for (int i = 0; i < patterns.size(); i++)
			{
			if (match(namechars, (char[])patterns.get(i)))
				{
				return true;
				}
			}
		return false;
		}
				
	/**
	 * Backtracking match. The stack holds pairs: the pattern index after a '*', then the name
	 * index that star has absorbed up to.
	 */
	private boolean match(char s[], char p[])
		{
		int slen, plen;
		int current, pattern;
		int sp;				/* Save stack pointer */
		boolean fail;
	
		current = pattern = sp = 0;
		slen = s.length;
		plen = p.length;
	
		if (plen == 0)
			{
			return false;
			}
		if (plen == 1 && p[0] == '*')
			{
			return true;
			}
		// "*.*" matches exactly the names that contain a dot.
		if (plen == 3 && p[0] == '*' && p[1] == '.' && p[2] == '*' && contains(s, slen, '.'))
			{
			return true;
			}
	
		// each '*' saves two entries
		if (stack.length < plen * 2)
			{
			stack = new int[plen * 2];
			}
		while ((current < slen) || (pattern < plen))
			{
			fail = false;
			//
			// Now see if it matches.
			//
			if ((current != slen) && (pattern != plen))
				{
				switch (p[pattern])
					{
					case '*':
						//
						// Got wild: save the pattern position after the
						// star and the current position, and skip on.
						//
						++pattern;
						stack[sp++] = pattern;
						stack[sp++] = current;
						break;
		
					case '?':
						//
						// Anything works, so we can both increment.
						//
						++current;
						++pattern;
						break;
		
					default:
						//
						// Ugly literal case:  make sure it matches.
						//
						if (p[pattern] == s[current])
							{
							++current;
							++pattern;
							}
						else
							{
							//
							// Doesn't match.
							//
							fail = true;
							}
						break;
					}
			}
			else if (current == slen && p[pattern] == '*')
				{
				//
				// Name used up: a star matches the empty rest.
				//
				++pattern;
				}
			else
				{
				//
				// One or both strings all used up.
				//
				fail = true;
				}
			//
			// Fail means we must backtrack: let the most recent
			// '*' absorb one more character, popping saves that
			// can no longer be bumped. Running out is a failure.
			//
			if (fail)
				{
				while (true)
					{
					if (sp == 0)
						{
						return false;
						}
					current = ++stack[sp - 1];
					pattern = stack[sp - 2];
					// Resume if name remains, or if this star ends the pattern and can absorb the
					// rest. Otherwise this star is spent and is popped.
					if (current < slen || pattern == plen)
						{
						break;
						}
					sp -= 2;
					}
				}
			}
		//
		// Only get to here when done
		//
	
		return true;
		}

	private boolean contains(char[] s, int slen, char ch)
		{
		for (int i = 0; i < slen; i++)
			{
			if (s[i] == ch)
				{
				return true;
				}
			}
		return false;
		}

	/**
	 * Parses a comma-separated list; blanks around items are dropped. A run of wildcards
	 * containing any '*' collapses to one '*', and a '?' run is kept as is: "a?*b , *.txt" yields
	 * "a*b" and "*.txt".
	 */
	private String parsePatterns(String wildPattern, List patterns)
		{
		char ch;
		String errormsg = null;
		patterns.clear();
		char[] pchars = wildPattern.toCharArray();
		int plen = pchars.length;
		int i = 0;
		StringBuffer sb = new StringBuffer();

		while (i < plen)
			{
			int countQuestionWild = 0;
			int countStarWild = 0;
			sb.setLength(0);
			// skip leading blanks
			while (i < plen && pchars[i] == ' ')
				{
				i++;
				}
			ch = 0;	
			// collect characters that aren't blanks or comma
			while (i < plen && (ch = pchars[i]) != ' ' && ch != ',')
				{
				if (ch == '*')
					{ // insert single '*' for all adjacent wildcards
					countStarWild++;
					}
				else
					if (ch == '?')
						{ // count adjacent '?' wildcards
						countQuestionWild++;
						}
					else
						{
						addWild(sb, countStarWild, countQuestionWild);
						countQuestionWild = countStarWild = 0;
						sb.append(ch);
						}
				i++;
				} 
			addWild(sb, countStarWild, countQuestionWild);
			if (sb.length() > 0)
				{
				patterns.add(sb.toString().toCharArray());
				}
			// skip trailing blanks
			if (ch == ' ')
				{
				while (i < plen && (ch = pchars[i]) == ' ')
					{
					i++;
					}
				}
			// either end or comma
			if (ch == ',')
				{
				i++;
				}
			else
				if (i != plen)
					{
					// Reached when items are separated only by blanks, as in "a b".
					errormsg = Local.format("Expecting , found {0} at position {1}", String.valueOf(ch), i);
					break;
					}
			}
		// On error, or when no pattern was found, the list becomes "*", so every non-empty name
		// matches. The error text is still returned.
		if (patterns.size() == 0 || errormsg != null)
			{
			patterns.clear();
			patterns.add("*".toCharArray());
			}
		return errormsg;
		}
	
	private void addWild(StringBuffer sb, int countStarWild, int countQuestionWild)
		{
		if (countStarWild > 0)
			{
			sb.append('*');
			countStarWild = countQuestionWild = 0;
			}
		else
			if (countQuestionWild > 0)
				{
				while (countQuestionWild-- > 0)
					{
					sb.append('?');
					}
				}
		}

	}
