package org.renvaren.app.lib.common.data;

import java.util.ArrayList;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class represents a named list of pages.
 */
public class PageList extends ArrayList<Page> {
    /**
     * Page lookups ignore case and surrounding whitespace. The list itself accepts duplicate
     * names, and findPage returns the first match.
     */
    private String name;

    /**
     * Constructs a new page list that is initialized with the specified name.
     *
     * @param listName name assigned to the page list
     */
    public PageList(String listName) {
        name = listName;
    }

    /**
     * Gets the name associated with the page list.
     *
     * @return name associated with the page list
     */
    public String getName() {
        return name;
    }

    /**
     * Determines if the page list contains the specified name.
     *
     * @param targetName name to search for
     * @return <code>true</code> if the name is found; otherwise <code>false</code>
     */
    public boolean containsName(String targetName) {
        return (findPage(targetName) != null);
    }

    /**
     * Adds a new page to the end of the list
     *
     * @return page that was added
     */
    public Page addPage() {
        // The new page is added with no name, so findPage cannot locate it until a name is set.
        Page page = new Page();
        add(page);
        return page;
    }

    /**
     * Finds the page with the specified page name.
     * The name comparison is case-insensitive.
     *
     * @param targetPageName name of the page to find
     * @return page with that name; <code>null</code> if not found
     */
    public Page findPage(String targetPageName) {
        // page names are case-insensitive
        targetPageName = StringUtil.trim(targetPageName); // trim
        // The first match in list order wins. For example, " Intro" and "intro" are treated as the
        // same name.
        for (Page page : this) {
            String pageName = StringUtil.trim(page.getName()); // trim whitespace from page name
            // page.getName() is compared after trimming. This relies on StringUtil.trim returning
            // a non-null value, since the result is dereferenced here.
            if (pageName.equalsIgnoreCase(targetPageName))
                return page;
        }
        return null;
    }
}
