/*
 * Holds the fields of one content item as public strings. The seven-argument constructor fills
 * every string field except TAG. The two-argument constructor sets only name and summary and
 * leaves the others null. Neither constructor sets videoexist.
 */
package org.sylefen;

public class Composer {
     
	public static final String TAG = Composer.class.getSimpleName();
    public String name, catid, source, summary, thumb, esid, content;
    public Integer videoexist;
     
    public Composer(String name, String summary, String thumb, String esid, String catid, String source, String content){
        this.esid =esid;
    	this.catid =catid;
    	this.name = name;
        this.summary = summary;
        this.thumb = thumb;
        this.source = source;
        this.content = content;
    }
    public Composer(String name, String summary) {
    	this.name = name;
        this.summary = summary;
	}
}
