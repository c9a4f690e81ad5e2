/*
 * Models a three-level record: an outer code/msg/data wrapper, a DataBean for one address with its
 * balance and counters, and a TxsBean list for that address's transactions. Each level only stores
 * and returns values. Nothing sums txs into balance, checks normalTxCount against the list size,
 * or links the nested network fields to one another.
 */
package com.app.mixpay.beans;

import java.util.List;

public class ETHBean {

    /**
     * A primitive int, so an unset code reads as 0.
     */
    private int code;
    private DataBean data;
    private String msg;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * String fields here default to null when unset, while rank and normalTxCount are ints that
     * default to 0.
     */
    public static class DataBean {

        private String network;
        private String type;
        private String hash;
        /**
         * Both balances are Strings, so this class does no unit conversion or arithmetic on them.
         */
        private String balance;
        private String addressType;
        private String normalTxBalance;
        private int rank;
        private int normalTxCount;
        /**
         * Stored by reference and null until set. An empty list and a missing one are different
         * states that callers iterating it must each handle.
         */
        private List<TxsBean> txs;

        public String getAddressType() {
            return addressType;
        }

        public String getBalance() {
            return balance;
        }

        public String getHash() {
            return hash;
        }

        public String getNetwork() {
            return network;
        }

        public String getNormalTxBalance() {
            return normalTxBalance;
        }

        public int getNormalTxCount() {
            return normalTxCount;
        }

        public int getRank() {
            return rank;
        }

        public List<TxsBean> getTxs() {
            return txs;
        }

        public String getType() {
            return type;
        }

        public void setAddressType(String addressType) {
            this.addressType = addressType;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public void setNormalTxBalance(String normalTxBalance) {
            this.normalTxBalance = normalTxBalance;
        }

        public void setNormalTxCount(int normalTxCount) {
            this.normalTxCount = normalTxCount;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setTxs(List<TxsBean> txs) {
            this.txs = txs;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Close to ETHTXBean but not the same shape: index is a String here and an int there, and
         * time is an int here and a long there. Copying between the two therefore needs explicit
         * conversion.
         */
        public static class TxsBean {

            private String txid;
            private String type;
            private String network;
            /**
             * height, time, nonce, block_no, gasLimit and gasUsed are ints and can hold at most
             * 2,147,483,647. gasPrice is a long, whose range goes up to 9,223,372,036,854,775,807.
             */
            private int height;
            private int time;
            private String fee;
            /**
             * from and to are plain Strings; nothing checks their format.
             */
            private String from;
            private String to;
            private String value;
            private String index;
            private String blockHash;
            private int nonce;
            /**
             * The underscore in block_no carries into the accessor names getBlock_no and
             * setBlock_no, so property-name based code sees block_no. Renaming the field alone
             * leaves those accessor names unchanged.
             */
            private int block_no;
            private int gasLimit;
            private int gasUsed;
            private long gasPrice;

            public String getBlockHash() {
                return blockHash;
            }

            public int getBlock_no() {
                return block_no;
            }

            public String getFee() {
                return fee;
            }

            public String getFrom() {
                return from;
            }

            public int getGasLimit() {
                return gasLimit;
            }

            public long getGasPrice() {
                return gasPrice;
            }

            public int getGasUsed() {
                return gasUsed;
            }

            public int getHeight() {
                return height;
            }

            public String getIndex() {
                return index;
            }

            public String getNetwork() {
                return network;
            }

            public int getNonce() {
                return nonce;
            }

            public int getTime() {
                return time;
            }

            public String getTo() {
                return to;
            }

            public String getTxid() {
                return txid;
            }

            public String getType() {
                return type;
            }

            public String getValue() {
                return value;
            }

            public void setBlockHash(String blockHash) {
                this.blockHash = blockHash;
            }

            public void setBlock_no(int block_no) {
                this.block_no = block_no;
            }

            public void setFee(String fee) {
                this.fee = fee;
            }

            public void setFrom(String from) {
                this.from = from;
            }

            public void setGasLimit(int gasLimit) {
                this.gasLimit = gasLimit;
            }

            public void setGasPrice(long gasPrice) {
                this.gasPrice = gasPrice;
            }

            public void setGasUsed(int gasUsed) {
                this.gasUsed = gasUsed;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setIndex(String index) {
                this.index = index;
            }

            public void setNetwork(String network) {
                this.network = network;
            }

            public void setNonce(int nonce) {
                this.nonce = nonce;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public void setTo(String to) {
                this.to = to;
            }

            public void setTxid(String txid) {
                this.txid = txid;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
