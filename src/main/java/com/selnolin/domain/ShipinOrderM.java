/*
 * Holds an order response in three private layers, ShipinOrderM, ShipinOrderData and
 * ShipinOrderInfo, each read and written through getters and setters. The innermost layer has the
 * same four fields as the info in AudioOrderBean, but here every scalar value, including ret and
 * code, is a String.
 */
package com.selnolin.domain;

public class ShipinOrderM {
    /**
     * A String, unlike the int ret in the public-field beans, so any check against a status value
     * must compare strings.
     */
    private String ret;
    private String msg;
    private ShipinOrderData data;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public ShipinOrderData getData() {
        return data;
    }

    public void setData(ShipinOrderData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each ShipinOrderData needs an enclosing ShipinOrderM instance.
     */
    public class ShipinOrderData{
        private String code;
        private String msg;
        private ShipinOrderInfo info;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public ShipinOrderInfo getInfo() {
            return info;
        }

        public void setInfo(ShipinOrderInfo info) {
            this.info = info;
        }

        /**
         * Also non-static, so an instance needs an enclosing ShipinOrderData, which in turn needs
         * a ShipinOrderM.
         */
        public class ShipinOrderInfo{
            private String charge;
            private String orderid;
            private String integral;
            private String tn;

            public String getIntegral() {
                return integral;
            }

            public void setIntegral(String integral) {
                this.integral = integral;
            }

            public String getTn() {
                return tn;
            }

            public void setTn(String tn) {
                this.tn = tn;
            }

            public String getCharge() {
                return charge;
            }

            public void setCharge(String charge) {
                this.charge = charge;
            }

            public String getOrderid() {
                return orderid;
            }

            public void setOrderid(String orderid) {
                this.orderid = orderid;
            }
        }
    }
}
