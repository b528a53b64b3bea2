/*
 * Holds one row of PAY_DATA_TABLE for greenDAO: a Long key, the order number, the payment type and
 * a flag telling whether payment was confirmed. The DAO binds these fields through the getters and
 * rebuilds rows with the four-argument constructor.
 */
package com.meltavio.translator.greendao.table;

/**
 * Entity stored in PAY_DATA_TABLE: an order whose payment result is still to be checked with the
 * server (see PayOrderDetectionService).
 */
public class PayDataTable {

    /**
     * Null until the row is inserted. The DAO then sets it to the generated row id.
     */
    private Long id;

    private String orderId;//订单号

    private String type;//支付方式 "wx" 或 "zfb"

    /**
     * A primitive, so it is false unless set and never null in the database.
     */
    private boolean isOK;//是否已支付成功

    /**
     * The parameter order must match PayDataTableDao.readEntity, which calls this constructor
     * positionally.
     */
    public PayDataTable(Long id, String orderId, String type, boolean isOK) {
        this.id = id;
        this.orderId = orderId;
        this.type = type;
        this.isOK = isOK;
    }

    /**
     * A new, not yet confirmed order: isOK starts false.
     */
    public PayDataTable(String orderId, String type) {
        this.orderId = orderId;
        this.type = type;
    }

    /**
     * Fields start as Java defaults: id, orderId and type null, isOK false.
     */
    public PayDataTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Named getIsOK to pair with setIsOK; it returns the primitive, so it is false by default,
     * never null.
     */
    public boolean getIsOK() {
        return this.isOK;
    }

    /**
     * Only the entity changes here; the row changes once this object is written through the DAO.
     */
    public void setIsOK(boolean isOK) {
        this.isOK = isOK;
    }

}
