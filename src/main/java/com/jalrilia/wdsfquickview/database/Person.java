/*
 * Athlete record with two construction paths: a summary form that uses fullName and active-couple
 * data, and a detailed form that uses split names, nationality, birth year, national reference and
 * partner MIN. The fields that one form does not supply are left null.
 */
package com.jalrilia.wdsfquickview.database;

/**
 * A class representing Person information provided by the WDSF online data base
 */
public class Person {
    public final String id, country, sex, ageGroup;
    public String fullName, yearOfBirth, nationality, activePartner, activeCoupleAgeGroup, activeCoupleId, name, surname, nationalReference, partnerMIN;

    /**
     * In the summary form, name, surname, yearOfBirth, nationality and nationalReference are null,
     * and partnerMIN is the empty string rather than null.
     */
    public Person(String id, String fullName, String country, String sex, String ageGroup, String activePartner, String activeCoupleId, String activeCoupleAgeGroup) {
        this.id = id;
        this.surname = this.name = this.yearOfBirth = this.nationality = this.nationalReference = null;
        this.fullName = fullName;
        this.country = country;
        this.sex = sex;
        this.ageGroup = ageGroup;
        this.nationality = null;
        this.activePartner = activePartner; this.activeCoupleAgeGroup = activeCoupleAgeGroup; this.activeCoupleId = activeCoupleId;
        this.partnerMIN = "";
    }

    /**
     * In the detailed form, fullName and all three active-couple fields are null.
     */
    public Person(String id, String Name, String Surname, String Country, String Sex, String Nationality, String AgeGroup,
                    String yearOfBirth, String nationalReference, String partnerMin) {
        this.id = id;
        this.surname = Surname;
        this.name = Name;
        this.country = Country;
        this.sex = Sex;
        this.ageGroup = AgeGroup;
        this.fullName = null;
        this.nationality = null;
        this.activePartner = null;
        this.activeCoupleAgeGroup= null;
        this.activeCoupleId = null;

        this.yearOfBirth = yearOfBirth;
        this.nationalReference = nationalReference;
        this.nationality = Nationality;
        this.partnerMIN = partnerMin;
    }

}
