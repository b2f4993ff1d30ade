/*
 * ORMLite maps this class to table dto_todotask_recommend. Each row is one recommended to-do task,
 * keyed by id, with content, its URL, a period array, a recurrence type, title, description, goal,
 * operation status and update date. periods, recurrenceType, title, description and goal are
 * stored with DataType.SERIALIZABLE, that is, as serialized bytes rather than ordinary text or
 * number columns. COL_ID and COL_PERIODS give the column names that queries use. The two nested
 * enums give the recurrence kind and the operation status.
 */
package com.zalsarel.android.mo.domain.dto;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Arrays;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;

@DatabaseTable(tableName = "dto_todotask_recommend")
public class DTORecommendToDoTask extends BaseObject {

    private static final long serialVersionUID = 7123125989317168970L;

    /**
     * Primary key assigned by the caller, not generated by ORMLite; its column is named by COL_ID.
     */
    @DatabaseField(id = true)
    private String id;

    public static final String COL_ID = "id";

    @DatabaseField(columnName = "content")
    private String content;
    
    @DatabaseField(columnName = "contentUrl")
    private String contentUrl;

    /**
     * Saved as serialized bytes. toString prints it through Arrays.toString so the values show
     * instead of the array reference.
     */
    @DatabaseField(columnName = "periods", dataType = DataType.SERIALIZABLE)
    private int[] periods;

    public static final String COL_PERIODS = "periods";

    @DatabaseField(columnName = "recurrenceType", dataType = DataType.SERIALIZABLE)
    private RecurrenceType recurrenceType;

    @DatabaseField(columnName = "title", dataType = DataType.SERIALIZABLE)
    private String title;

    @DatabaseField(columnName = "description", dataType = DataType.SERIALIZABLE)
    private String description;

    @DatabaseField(columnName = "goal", dataType = DataType.SERIALIZABLE)
    private DTOUserProfile.PhysicalState goal;

    /**
     * An enum column with no dataType given, so ORMLite's default enum persistence applies.
     */
    @DatabaseField(columnName = "optStatus")
    private OperationStatus optStatus;

    @DatabaseField(columnName = "updateDate")
    private String updateDate;

    public String getcontentUrl() {
        return contentUrl;
    }

    public void setcontentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int[] getPeriods() {
        return periods;
    }

    public void setPeriods(int[] periods) {
        this.periods = periods;
    }

    public RecurrenceType getRecurrenceType() {
        return recurrenceType;
    }

    public void setRecurrenceType(RecurrenceType recurrenceType) {
        this.recurrenceType = recurrenceType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DTOUserProfile.PhysicalState getGoal() {
        return goal;
    }

    public void setGoal(DTOUserProfile.PhysicalState goal) {
        this.goal = goal;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public OperationStatus getOptStatus() {
        return optStatus;
    }

    public void setOptStatus(OperationStatus optStatus) {
        this.optStatus = optStatus;
    }

    /**
     * Lists every persisted field except contentUrl.
     */
    @Override
    public String toString() {
        return "DTORecommendTodoTask [id=" + id + ", periods=" + Arrays.toString(periods) + ", recurrenceType=" + recurrenceType + ", title="
                + title + ", description=" + description + ", goal=" + goal + ", content=" + content + ", updateDate="
                + updateDate + ", optStatus=" + optStatus + "]";
    }

    /**
     * ONCE or RECURRENCE; it is stored serialized in the recurrenceType column.
     */
    public enum RecurrenceType {
        ONCE, RECURRENCE
    }

    /**
     * Package-private, so only code in this package can name these constants.
     */
    enum OperationStatus {
        DRAFT, HAVE_PICTURES, PROOFREAD, FINAL_REVIEW, STAGING, PRODUCTION, DELETED
    }
}
