package org.renvaren.app.lib.common.data;

import java.util.ArrayList;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * This class represents a list of sections.
 */
public class SectionList extends ArrayList<Section> {

    /**
     * Adds a new section with the specified name to the end of the list.
     *
     * @param sectionName name of the new section
     * @return section that was created
     */
    public Section addSection(String sectionName) {
        Section section = new Section();
        section.setName(sectionName);
        this.add(section);
        return section;
    }

    /**
     * Finds a section with the specified name.
     *
     * @param name name of the section to find
     * @return section with that name; <code>null</code> if not found
     */
    public Section findByName(String name) {
        // A blank name returns null. The match ignores case, and the first section in list order
        // wins.
        if (StringUtil.hasText(name)) {
            for (Section section : this) {
                // A section with a null name will throw here.
                if (section.getName().equalsIgnoreCase(name)) {
                    return section;
                }
            }
        }
        return null;
    }

    /**
     * Finds a section with the specified ID.
     *
     * @param sectionID ID of the section to find
     * @return section with that ID; <code>null</code> if not found
     */
    public Section findById(String sectionID) {
        if (StringUtil.hasText(sectionID)) {
            for (Section section : this) {
                // The ID match ignores case. A section whose getId() returns null will throw.
                if (section.getId().equalsIgnoreCase(sectionID)) {
                    return section;
                }
            }
        }
        return null;
    }
}
