package org.renvaren.app.lib.pagesource;

import org.renvaren.app.lib.common.parser.BaseXmlParser;
import org.renvaren.app.lib.common.parse.Parser;
import org.renvaren.app.lib.passage.AppContext;

/**
 * Creates a books handler set up with the app context and the page range.
 */
public class PageChunkSource extends Parser {
    private String pageRange = "";
    private AppContext project;
    @Override
     protected BaseXmlParser createHandler() {
        // The handler gets whatever project and range the fields hold at this point, so the
        // setters must run before parsing. The range is empty unless set.
        BooksXmlHandler booksHandler = new BooksXmlHandler();
        booksHandler.setProject(project);
        booksHandler.setCurrentVersion(pageRange);
        return booksHandler;
     }
    public void setPageRange(String range) {
        this.pageRange = range;
    }
    public void setProject(AppContext project) {
        this.project = project;
    }
}
