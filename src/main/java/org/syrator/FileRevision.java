/*
 * Plain holder for a revision's number, author and message, all null until set.
 * GetRevisionContentCommand sets just the number before asking the repository for that revision's
 * text.
 */
package org.syrator;

/**
 * One past revision of a file in a repository that keeps history.
 */
public class FileRevision {

    protected String fieldNumber;
    protected String fieldAuthor;
    protected String fieldMessage;

    public String getNumber() {
        return fieldNumber;
    }

    /**
     * The number is kept as a string, as it comes from the request parameter.
     */
    public void setNumber(String inNumber) {
        fieldNumber = inNumber;
    }

    public String getAuthor() {
        return fieldAuthor;
    }

    public void setAuthor(String inAuthor) {
        fieldAuthor = inAuthor;
    }

    public String getMessage() {
        return fieldMessage;
    }

    public void setMessage(String inMessage) {
        fieldMessage = inMessage;
    }
}
