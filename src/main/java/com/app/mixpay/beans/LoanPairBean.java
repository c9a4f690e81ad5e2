/*
 * Holds one currency pairing as a mutable record with six private fields whose accessors store and
 * return values unchanged. The int currency codes and the String forms (scurrencystr,
 * tcurrencystr, tcurrencyshow) are set separately and never checked against each other. direction
 * is a plain int with no allowed values enforced. Unset ints read as 0 and unset Strings as null.
 */
package com.app.mixpay.beans;

public  class LoanPairBean {

        private int direction;
        private String scurrencystr;
        private int sourcecurrency;
        private int targetcurrency;
        private String tcurrencyshow;
        private String tcurrencystr;

        public int getDirection() {
            return direction;
        }

        public String getScurrencystr() {
            return scurrencystr;
        }

        public int getSourcecurrency() {
            return sourcecurrency;
        }

        public int getTargetcurrency() {
            return targetcurrency;
        }

        public String getTcurrencyshow() {
            return tcurrencyshow;
        }

        public String getTcurrencystr() {
            return tcurrencystr;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public void setScurrencystr(String scurrencystr) {
            this.scurrencystr = scurrencystr;
        }

        public void setSourcecurrency(int sourcecurrency) {
            this.sourcecurrency = sourcecurrency;
        }

        public void setTargetcurrency(int targetcurrency) {
            this.targetcurrency = targetcurrency;
        }

        public void setTcurrencyshow(String tcurrencyshow) {
            this.tcurrencyshow = tcurrencyshow;
        }

        public void setTcurrencystr(String tcurrencystr) {
            this.tcurrencystr = tcurrencystr;
        }
    }
