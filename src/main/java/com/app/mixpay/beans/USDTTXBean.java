/*
 * Models a nested response tree. At the top are a code and a list of DataBean entries, each with a
 * hash, network, receive and spend totals, a txCount and a list of TxsBean transactions. Each
 * transaction holds fee, height, time, txid and lists of InputsBean and OutputsBean address-value
 * pairs. Every level implements Serializable, but Java serialization of the whole tree succeeds
 * only if each runtime value inside, including the lists and height, is serializable. Nothing here
 * computes anything; every field is set and read through plain accessors, and lists are stored by
 * reference.
 */
package com.app.mixpay.beans;

import java.io.Serializable;
import java.util.List;

public class USDTTXBean implements Serializable {

    /**
     * code is an int that defaults to 0; this class gives no meaning to particular values.
     */
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * A static nested class, so it can be created without a USDTTXBean instance.
     */
    public static class DataBean implements Serializable {

        private String hash;
        private String network;
        /**
         * receive and spend are doubles kept independently; txCount is not checked against
         * txs.size(), and nothing here derives one from the others.
         */
        private double receive;
        private double spend;
        private int txCount;
        private List<TxsBean> txs;

        public String getHash() {
            return hash;
        }

        public String getNetwork() {
            return network;
        }

        public double getReceive() {
            return receive;
        }

        public double getSpend() {
            return spend;
        }

        public int getTxCount() {
            return txCount;
        }

        public List<TxsBean> getTxs() {
            return txs;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public void setReceive(double receive) {
            this.receive = receive;
        }

        public void setSpend(double spend) {
            this.spend = spend;
        }

        public void setTxCount(int txCount) {
            this.txCount = txCount;
        }

        public void setTxs(List<TxsBean> txs) {
            this.txs = txs;
        }

        /**
         * Static and nested inside DataBean, so it is referenced as USDTTXBean.DataBean.TxsBean.
         */
        public static class TxsBean implements Serializable {

            /**
             * fee is a String rather than a number, like the input and output values, and none of
             * them is summed here.
             */
            private String fee;
            // may hold a number or a text value
            private Object height;
            private String network;
            /**
             * time is an int, so values above 2147483647 cannot be stored.
             */
            private int time;
            private String txid;
            private List<InputsBean> inputs;
            private List<OutputsBean> outputs;

            public String getFee() {
                return fee;
            }

            /**
             * Returns Object, so callers must check the runtime type, for example with instanceof
             * Number or instanceof String, before converting.
             */
            public Object getHeight() {
                return height;
            }

            public String getNetwork() {
                return network;
            }

            public int getTime() {
                return time;
            }

            public String getTxid() {
                return txid;
            }

            public List<InputsBean> getInputs() {
                return inputs;
            }

            public List<OutputsBean> getOutputs() {
                return outputs;
            }

            public void setFee(String fee) {
                this.fee = fee;
            }

            public void setHeight(Object height) {
                this.height = height;
            }

            public void setNetwork(String network) {
                this.network = network;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public void setTxid(String txid) {
                this.txid = txid;
            }

            public void setInputs(List<InputsBean> inputs) {
                this.inputs = inputs;
            }

            public void setOutputs(List<OutputsBean> outputs) {
                this.outputs = outputs;
            }

            /**
             * Input and output entries have the same two String fields but are separate types, so
             * a list of one cannot be assigned to a field holding the other.
             */
            public static class InputsBean implements Serializable {

                private String address;
                private String value;

                public String getAddress() {
                    return address;
                }

                public String getValue() {
                    return value;
                }

                public void setAddress(String address) {
                    this.address = address;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }

            public static class OutputsBean implements Serializable {

                private String address;
                private String value;

                public String getAddress() {
                    return address;
                }

                public String getValue() {
                    return value;
                }

                public void setAddress(String address) {
                    this.address = address;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }
        }
    }
}
