/*
 * A plain mutable record of seventeen String fields, each with a matching getter and setter and no
 * other logic. Nothing is validated, trimmed or converted, so every field stays null until its
 * setter runs. Values that look numeric, such as workyear, cityid or qq, are kept as text for
 * callers to parse. The class keeps no state beyond these fields and needs no call order.
 */
package com.telrazo.tougu.bean;

public class Approve {

    /**
     * Field names mix snake_case and run-together forms, and the accessor names follow them
     * exactly (getSecuritiescompany_id, getGood_at_investment), so renaming a field means renaming
     * its getter and setter too.
     */
    private String jobtype;
    private String securitiescompany_id;
    private String cityid;
    private String department;
    private String professionalcode;
    private String workyear;
    private String realname;
    private String gender;
    private String good_at_investment;
    private String ability_tag;
    /**
     * biography is stored whole, with no length limit or escaping; any display limit must be
     * applied by the caller.
     */
    private String biography;
    private String nickname;

    public String getJobtype() {
        return jobtype;
    }

    public void setJobtype(String jobtype) {
        this.jobtype = jobtype;
    }

    public String getSecuritiescompany_id() {
        return securitiescompany_id;
    }

    public void setSecuritiescompany_id(String securitiescompany_id) {
        this.securitiescompany_id = securitiescompany_id;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getProfessionalcode() {
        return professionalcode;
    }

    public void setProfessionalcode(String professionalcode) {
        this.professionalcode = professionalcode;
    }

    public String getWorkyear() {
        return workyear;
    }

    public void setWorkyear(String workyear) {
        this.workyear = workyear;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGood_at_investment() {
        return good_at_investment;
    }

    public void setGood_at_investment(String good_at_investment) {
        this.good_at_investment = good_at_investment;
    }

    public String getAbility_tag() {
        return ability_tag;
    }

    public void setAbility_tag(String ability_tag) {
        this.ability_tag = ability_tag;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * These five accessors use fields declared at the end of the class; Java resolves fields
     * anywhere in the body, so the order has no effect.
     */
    public String getWorkunit() {
        return workunit;
    }

    public void setWorkunit(String workunit) {
        this.workunit = workunit;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getInvited_code() {
        return invited_code;
    }

    public void setInvited_code(String invited_code) {
        this.invited_code = invited_code;
    }

    public String getInviter_name() {
        return inviter_name;
    }

    public void setInviter_name(String inviter_name) {
        this.inviter_name = inviter_name;
    }

    public String getInviter_phonenumber() {
        return inviter_phonenumber;
    }

    public void setInviter_phonenumber(String inviter_phonenumber) {
        this.inviter_phonenumber = inviter_phonenumber;
    }

    /**
     * Five more String fields, null by default like the twelve above; a setter given null or an
     * empty string stores it unchanged.
     */
    private String workunit;
    private String qq;
    private String invited_code;
    private String inviter_name;
    private String inviter_phonenumber;
}
