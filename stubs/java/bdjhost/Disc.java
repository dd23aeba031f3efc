/*
 * Stand-in for the native Blu-ray player: the disc's title table. In place of index.bdmv and the
 * BDJO files the stand-in reads titles.txt in the disc directory, one entry a line:
 *   title N jar JJJJJ xlet CLASS org OID app AID [playlists P ...] [args A ...]
 *   playlist P [items MS ...] [marks MS ...] [uomask M ...]
 * ids are hexadecimal (org, app, and the UO masks: one a play item, bit n set = user operation n
 * masked; a play item without one masks none), times are milliseconds (play item durations, marks from the
 * playlist's start); "#" starts a comment. A title with more xlets has a further title line with the
 * same number for each (all start with the title; the first line gives its playlists).
 */
package bdjhost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Disc
{
	private static File mRoot;
	static Vector mTitles = new Vector();
	private static Hashtable mPlayLists = new Hashtable();
	private static Hashtable mUOMasks = new Hashtable();

	/** One title's entry: its JAR, initial xlet, ids, playlists and arguments. */
	public static class Title
	{
		public int mNumber;
		public String mJar;
		public String mXlet;
		public int mOID;
		public int mAID;
		public int[] mPlayLists = new int[0];
		public String[] mArgs = new String[0];
	}

	public static void load(File root) throws IOException
	{
		mRoot = root;
		mTitles.clear();
		mPlayLists.clear();
		mUOMasks.clear();
		BufferedReader in = new BufferedReader(new FileReader(new File(root, "titles.txt")));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				int hash = line.indexOf('#');
				StringTokenizer st = new StringTokenizer(hash < 0 ? line : line.substring(0, hash));
				if (!st.hasMoreTokens())
					continue;
				String kind = st.nextToken();
				int number = Integer.parseInt(st.nextToken());
				if (kind.equals("title"))
					mTitles.addElement(readTitle(number, st));
				else if (kind.equals("playlist"))
					mPlayLists.put(new Integer(number), readPlayList(number, st));
				else
					throw new IOException("titles.txt: unknown entry " + kind);
			}
		} finally {
			in.close();
		}
	}

	private static Title readTitle(int number, StringTokenizer st)
	{
		Title title = new Title();
		title.mNumber = number;
		String list = null;
		Vector args = new Vector();
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.equals("jar")) title.mJar = st.nextToken();
			else if (token.equals("xlet")) title.mXlet = st.nextToken();
			else if (token.equals("org")) title.mOID = (int)Long.parseLong(st.nextToken(), 16);
			else if (token.equals("app")) title.mAID = Integer.parseInt(st.nextToken(), 16);
			else if (token.equals("playlists") || token.equals("args")) list = token;
			else if ("playlists".equals(list)) title.mPlayLists = append(title.mPlayLists, Integer.parseInt(token));
			else args.addElement(token);
		}
		title.mArgs = new String[args.size()];
		args.copyInto(title.mArgs);
		return title;
	}

	private static int[][] readPlayList(int number, StringTokenizer st)
	{
		int[][] playList = new int[][] { new int[0], new int[0] };
		long[] masks = new long[0];
		int part = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.equals("items"))
				part = 0;
			else if (token.equals("marks"))
				part = 1;
			else if (token.equals("uomask"))
				part = 2;
			else if (part == 2) {
				long[] more = new long[masks.length + 1];
				System.arraycopy(masks, 0, more, 0, masks.length);
				more[masks.length] = new java.math.BigInteger(token, 16).longValue();
				mUOMasks.put(new Integer(number), masks = more);
			} else
				playList[part] = append(playList[part], Integer.parseInt(token));
		}
		return playList;
	}

	private static int[] append(int[] values, int value)
	{
		int[] more = new int[values.length + 1];
		System.arraycopy(values, 0, more, 0, values.length);
		more[values.length] = value;
		return more;
	}

	public static File getRoot()
	{
		return mRoot;
	}

	public static Title getTitle(int number)
	{
		for (int i = 0; i < mTitles.size(); i++) {
			Title title = (Title)mTitles.elementAt(i);
			if (title.mNumber == number)
				return title;
		}
		return null;
	}

	public static int[] getPlayLists(int title)
	{
		Title t = getTitle(title);
		return t == null ? new int[0] : t.mPlayLists;
	}

	public static int[] getPlayItems(int playList)
	{
		int[][] p = (int[][])mPlayLists.get(new Integer(playList));
		return p == null ? new int[0] : p[0];
	}

	/** The play items' UO masks (bit n = user operation n masked), as far as titles.txt gives them. */
	public static long[] getUOMasks(int playList)
	{
		long[] m = (long[])mUOMasks.get(new Integer(playList));
		return m == null ? new long[0] : m;
	}

	public static int[] getMarks(int playList)
	{
		int[][] p = (int[][])mPlayLists.get(new Integer(playList));
		return p == null ? new int[0] : p[1];
	}
}
