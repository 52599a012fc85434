package com.valrirex.util;

import java.util.StringTokenizer;

/**
 * Provides helper functions to deal with "/" separated path
 * strings.
 *
 */
public class PathUtil {

  /**
   * Returns the parent of the given path. Note that this is a pure
   * syntactic operation.
   *
   * @param pathStr non-null, non-empty path string.
   */
  public static String getParent(String pathStr) {
    // A path ending in '/' counts as its last segment, so "/a/b/" has parent "/a", as "/a/b" does.
    String path = pathStr.trim();
    int ix = path.lastIndexOf('/');
    // A path directly under the root has "/" as its parent, not "".
    if (ix == 0) {
      return "/";
    }
    if (ix == path.length()-1) {
      ix = path.lastIndexOf('/', ix - 1);
    }
    // A relative path with a single segment, such as "a", has the empty string as its parent.
    if (ix == -1) {
      return "";
    }
    if (ix == 0) {
      return "/";
    }
    return path.substring(0, ix);
  }

  /**
   * Returns the canonical form of the given path.
   */
  public static String canonicalForm(String pathStr, String parentStr) {
    // A blank path resolves to the parent itself.
    if (pathStr.trim().length() == 0) return parentStr;
    String path = pathStr.trim();
    String canonical = null;
    // An absolute path ignores parentStr. Example: ("../c/./d", "/a/b") gives "/a", then "/a/c",
    // then "/a/c/d".
    if (path.charAt(0) == '/') {
      canonical = "/";
    }
    else {
      canonical = parentStr;
    }
    StringTokenizer tok = new StringTokenizer(path, "/");
    String p = null;
    while (tok.hasMoreTokens()) {
      p = tok.nextToken();
      if (p.equals("..")) {
	canonical = getParent(canonical);
      }
      else if (p.equals(".")) {
	continue; /* Do nothing */
      }
      else {
	// This avoids a doubled separator after "/" or a trailing slash, and a leading one on an empty
	// base.
	if (canonical.length() == 0 || canonical.charAt(canonical.length()-1) == '/') {
	  canonical = canonical + p;
	}
	else {
	  canonical = canonical + "/" + p;
	}
      }
    }
    return canonical;
  }

}
