package app.enrollment;

/**
 * The personal details of one insured person in the local VEB cart, kept in SelectedPlans at the
 * same index as the person's CoveragePlan in SelectionHolder. civilStatus is the civil status
 * position (1 single, 2 married, 3 widower); memberCategory is the relationship code.
 */
public class DependentEntry {

    String firstName, middleName, lastName, birthDate, relationship, civilStatusName, gender;
    int civilStatus;
    String memberCategory;

    public DependentEntry(String firstName, String middleName, String lastName, String birthDate, String relationship,
                          String civilStatusName, String gender, int civilStatus, String memberCategory) {
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.birthDate = birthDate;
        this.relationship = relationship;
        this.civilStatusName = civilStatusName;
        this.gender = gender;
        this.civilStatus = civilStatus;
        this.memberCategory = memberCategory;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getMiName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getCivilStatusName() {
        return civilStatusName;
    }

    public String getGender() {
        return gender;
    }

    public int getCivilStatus() {
        return civilStatus;
    }

    public int getCivilStatusIndex() {
        return civilStatus;
    }

    public int getCivilStatusCode() {
        return civilStatus;
    }

    public String getMemberCategory() {
        return memberCategory;
    }

    public String getRelationCode() {
        return memberCategory;
    }
}
