/*
 * Holds a top-level entry with the same string fields as Child plus a CHILDREN list of Child
 * entries, so one parse yields a two-level tree. Every field carries @Expose.
 */
package com.talsabex.portal.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Datum {

    @Expose
    private String CNAME;
    @Expose
    private String CNO;
    /**
     * Spelled FALG, unlike Child's FLAG. Under Gson's default field naming, the JSON key must
     * match this exact spelling to be read.
     */
    @Expose
    private String FALG;
    @Expose
    private String ORGNO;
    @Expose
    private String PARENTNO;
    /**
     * Starts as an empty list, so a new object returns a non-null list. Input without this key
     * keeps it empty, but setCHILDREN can install null.
     */
    @Expose
    private List<Child> CHILDREN = new ArrayList<Child>();


    public List<Child> getCHILDREN() {
        return CHILDREN;
    }

    public void setCHILDREN(List<Child> CHILDREN) {
        this.CHILDREN = CHILDREN;
    }

    public String getCNO() {
        return CNO;
    }

    public void setCNO(String CNO) {
        this.CNO = CNO;
    }

    public String getFALG() {
        return FALG;
    }

    public void setFALG(String FALG) {
        this.FALG = FALG;
    }

    public String getCNAME() {
        return CNAME;
    }

    public void setCNAME(String CNAME) {
        this.CNAME = CNAME;
    }

    public String getORGNO() {
        return ORGNO;
    }

    public void setORGNO(String ORGNO) {
        this.ORGNO = ORGNO;
    }

    public String getPARENTNO() {
        return PARENTNO;
    }

    public void setPARENTNO(String PARENTNO) {
        this.PARENTNO = PARENTNO;
    }

}
