/*
 * Stand-in for the host application's profile set. The set is kept whole as XML:
 *
 *   <ProfileSet>
 *     <Name>demo</Name>
 *     <Description>Demo profiles</Description>
 *     <LastModified>1700000000000</LastModified>
 *     <LastModifiedBy>admin</LastModifiedBy>
 *     <Profile name="gold">...</Profile>
 *   </ProfileSet>
 *
 * LastModified is in milliseconds; every other element, the profiles among them, is carried as it is.
 */
package com.valvatia.profiles;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;

public class ProfileSet {
    private IXml xml = new TaggedData("ProfileSet");

    public String getName() {
        return xml.getText("Name");
    }

    public String getDescription() {
        return xml.getText("Description");
    }

    public long getLastTimeModified() {
        String s = xml.getText("LastModified");
        return s == null || s.length() == 0 ? 0 : Long.parseLong(s);
    }

    public String getLastModifiedBy() {
        return xml.getText("LastModifiedBy");
    }

    public IXml getAsIXml() {
        return xml;
    }

    public void setFromIXml(IXml xml) {
        this.xml = xml;
    }
}
