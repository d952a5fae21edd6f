package com.welrelia.mauread.promoking.database.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A reader's comment on a publication. Gson fills it from the comment replies, whose JSON keys are
 * the field names here, and ORMLite keeps it in TableComment, keyed by the server's comment id.
 * db and user come only from the server and are not stored; the names of user are copied into
 * firstName and lastName before a row is saved.
 */
@DatabaseTable(tableName = "TableComment")
public class Comment {

    /**
     * The author as the server sends it. Note the lower-case n of lastname.
     */
    public static class User {
        public String firstName;
        public String lastname;
    }

    /**
     * Numeric text from the server; "-1" marks the local placeholder shown until the server
     * answers.
     */
    @DatabaseField(id = true)
    private String commentId;
    @DatabaseField
    private String publicationId;
    @DatabaseField
    private String comment;
    @DatabaseField
    private String rating;
    @DatabaseField
    private String firstName;
    @DatabaseField
    private String lastName;
    /**
     * True for the user's own comments, which can be deleted rather than reported.
     */
    @DatabaseField
    private boolean canDelete;
    /**
     * Epoch milliseconds as text; null for a comment not yet on the server.
     */
    @DatabaseField
    private String creationDate;

    /**
     * What to do with a listed comment: "insert", "update" or "delete".
     */
    private String db;

    public User user;

    /**
     * Also used by ORMLite and Gson to build objects.
     */
    public Comment() {
    }

    /**
     * A new comment to send, in the order the add request reads it.
     */
    public Comment(String publicationId, String comment, String rating) {
        this.publicationId = publicationId;
        this.comment = comment;
        this.rating = rating;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getDb() {
        return db;
    }
}
