/*
 * Holds one node of a code and name hierarchy as five nullable strings. Each field carries Gson's
 * @Expose, so a Gson instance built to skip unexposed fields still reads and writes all of them.
 * Serializable lets instances be written with standard Java serialization.
 */
package com.talsabex.portal.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Child implements Serializable {

    @Expose
    private String FLAG;
    @Expose
    private String ORGNO;
    @Expose
    private String CNO;
    @Expose
    private String CNAME;
    @Expose
    private String PARENTNO;

    public Child() {
    }

    /**
     * Assigns all five values in argument order. The no-argument constructor leaves every field
     * null.
     */
    public Child(String FLAG, String ORGNO, String CNO, String CNAME, String PARENTNO) {
        this.FLAG = FLAG;
        this.ORGNO = ORGNO;
        this.CNO = CNO;
        this.CNAME = CNAME;
        this.PARENTNO = PARENTNO;
    }

    public String getFLAG() {
        return FLAG;
    }

    public void setFLAG(String FLAG) {
        this.FLAG = FLAG;
    }

    public String getORGNO() {
        return ORGNO;
    }

    public void setORGNO(String ORGNO) {
        this.ORGNO = ORGNO;
    }

    public String getCNO() {
        return CNO;
    }

    public void setCNO(String CNO) {
        this.CNO = CNO;
    }

    public String getCNAME() {
        return CNAME;
    }

    public void setCNAME(String CNAME) {
        this.CNAME = CNAME;
    }

    public String getPARENTNO() {
        return PARENTNO;
    }

    public void setPARENTNO(String PARENTNO) {
        this.PARENTNO = PARENTNO;
    }

}
