/*
 * Holds a character set name, which defaults to 8859_1 and can be replaced, plus an end-of-data
 * byte value for subclasses.
 */
package com.linuxense.javadbf;

public abstract class DBFBase {
    protected String characterSetName = "8859_1";

    protected final int END_OF_DATA = 0x1a;

    public String getCharactersetName() {
        return characterSetName;
    }

    public void setCharactersetName(String characterSetName) {
        this.characterSetName = characterSetName;
    }

}
