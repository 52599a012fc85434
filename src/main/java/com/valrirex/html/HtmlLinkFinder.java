/*
 * Scans an HTML token stream for anchor tags and returns the opening A tags whose link text
 * contains a filter string, or which enclose an IMG whose src contains it. The public Reader and
 * InputStream methods each wrap their source in an HTMLStreamTokenizer and hand it to a private
 * scanner. The scanner walks tokens to EOF, tracking whether it is inside an anchor and which
 * opening tag is current. main runs one search over a file named on the command line and prints
 * the href of each match.
 */
package com.valrirex.html;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides a method for detecting all the <a href> tags inside of a particular
 * document stream.  
 *
 * Matching links can be limited to a filter.
 */
public class HtmlLinkFinder {

    /**
     * Finds all the links that contain text that contain filterText
     */
    public static Vector findTextLinks(Reader rdr, String filterText) 
         throws IOException, HTMLParseException { 

        HTMLStreamTokenizer tok = new HTMLStreamTokenizer(rdr);      
        return findTextLinks(tok,filterText);
    }

    /**
     * Finds all the links that contain text that contain filterText
     */
    public static Vector findTextLinks(InputStream is, String filterText) throws IOException, HTMLParseException {
        HTMLStreamTokenizer tok = new HTMLStreamTokenizer(is);
        return findTextLinks(tok,filterText);
    }


    /**
     * Text tokens seen inside the current anchor are collected in anchorText, which stays null
     * until the first one arrives, so an anchor with no text can be told apart from one with empty
     * text.
     */
    private static Vector findTextLinks(HTMLStreamTokenizer tok,String filterText) throws IOException, HTMLParseException {
        boolean inAnchor = false;             
        Vector foundTags = new Vector();
        HTMLTag tagCandidate = null;
        StringBuffer anchorText = null;

        while (tok.nextToken() != HTMLStreamTokenizer.TT_EOF) {
            int ttype = tok.getTokenType();

            if (ttype == HTMLStreamTokenizer.TT_TAG) {

                HTMLTag tag = HTMLTag.parseTag(tok.getStringValue());

                if (tag.getTagType() == HTMLTag.T_A) {
                    if (!tag.isEndTag()) {
                        inAnchor = true;
                        tagCandidate = tag;
                        // Clearing here keeps text from an earlier anchor from leaking into this
                        // one; a second opening A before any end tag simply replaces the
                        // candidate.
                        anchorText = null;
                    } else {
                        inAnchor = false;

                        // With a filter, the joined text must contain it; without one, any anchor
                        // holding at least one text token matches. An anchor wrapping only an
                        // image never matches here.
                        if ((filterText !=null && anchorText != null &&
                             anchorText.toString().indexOf(filterText) != -1) ||
                            (filterText == null && anchorText != null)){

                            foundTags.addElement(tagCandidate);      
                        }
                        // Text tokens outside any anchor are ignored because inAnchor is false.
                        tagCandidate = null;
                    }                    
                }
            } else if (ttype == HTMLStreamTokenizer.TT_TEXT) {                
                if (inAnchor) {                    
                    if (anchorText == null) {
                        anchorText = new StringBuffer();
                    } else {
                        // A space joins consecutive text tokens, so tokens "Next" and "page"
                        // become "Next page" and the filter "t p" still matches across them.
                        anchorText.append(" ");
                    }

                    anchorText.append(tok.getStringValue().toString());
                }
            }
        }
         
        return foundTags;
    }


    /**
     * Finds all the links that contain an IMG that contain filterText
     */
    public static Vector findImageLinks(Reader rdr, String filterText) 
        throws IOException, HTMLParseException { 
        HTMLStreamTokenizer tok = new HTMLStreamTokenizer(rdr);      
        return findImageLinks(tok,filterText);        
    }

    /**
     * Finds all the links that contain an IMG that contain filterText
     */
    public static Vector findImageLinks(InputStream is, String filterText)
           throws IOException, HTMLParseException {
        HTMLStreamTokenizer tok = new HTMLStreamTokenizer(is);
        return findImageLinks(tok,filterText);
    }

    private static Vector findImageLinks(HTMLStreamTokenizer tok,String sourceFilter)        
        throws IOException, HTMLParseException {
        boolean inAnchor = false;             
        Vector foundTags = new Vector();
        HTMLTag tagCandidate = null;

        while (tok.nextToken() != HTMLStreamTokenizer.TT_EOF) {
            int ttype = tok.getTokenType();

            if (ttype == HTMLStreamTokenizer.TT_TAG) {
                HTMLTag tag = HTMLTag.parseTag(tok.getStringValue());

                if (tag.getTagType() == HTMLTag.T_A) {
                    if (!tag.isEndTag()) {
                        inAnchor = true;
                        tagCandidate = tag;
                    } else {
                        inAnchor = false;
                        // Clearing the candidate ends the anchor, so an IMG seen after the end tag
                        // is not attributed to it.
                        tagCandidate = null;
                    }
                } else if (inAnchor && tag.getTagType() == HTMLTag.T_IMG) {
                    String src = tag.getParam("src");
                    // && binds tighter than ||, so this reads: a filter is set and src contains
                    // it, or no filter is set.
                    if (sourceFilter != null && src.indexOf(sourceFilter) != -1 ||
                        sourceFilter == null) {
                        foundTags.addElement(tagCandidate);
                    }
                }
            } 
         }
         
        return foundTags;
    }


    /**
     * Useful utility for testing detection logic.
     */
    public static void main(String args[]) { 
        try {
            FileInputStream fis = new FileInputStream(args[0]);
            String filter = null;
            boolean searchImage = false;

            // A second argument is the filter; with only a file name, every anchor qualifies.
            if (args.length >= 2) {
                filter = args[1];       
            }
            // Exactly three arguments switch to image search, whatever the third one says; two or
            // four arguments give a text search.
            if (args.length == 3) {
                searchImage = true;
            }

            System.out.println("Searching filter:"+ filter + 
                               " image:" + searchImage);
           
            Vector hrefs = null;
            if (searchImage) {
                hrefs = findImageLinks(fis,filter);
            } else {             
                hrefs = findTextLinks(fis,filter);
            }
            
            for (Enumeration e = hrefs.elements() ; e.hasMoreElements() ;) {
                HTMLTag tag = (HTMLTag)e.nextElement();
                System.out.println("Found:" + tag.getParam("href"));
            }

        } catch(Exception e) {
            System.out.println("Exception:" + e);
            e.printStackTrace();
        }
    }
}
