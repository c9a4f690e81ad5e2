/*
 * Holds one product record as a mutable set of thirty private fields, each read through a getter
 * and written through a setter that stores or returns the value with no checks and no conversion.
 * Unset fields keep Java's defaults: null for Strings, 0 for numbers and false for the boolean.
 * Nothing ties fields together: buyStartTime is not checked against buyEndTime, startTime is not
 * checked against endTime, and remainAmount is not compared with totalAmount. The only logic is
 * toString, which renders every field as one line of text.
 */
package com.app.mixpay.beans;

public class DefiProductBean {

    /**
     * This is a primitive int, so an id that was never set reads back as 0, and callers cannot
     * tell an unset id from a real 0.
     */
    private int id;
    /**
     * name and nameEn are separate fields, as are tags/tagsEn, period/periodEn and
     * description/descriptionEn. Setting one never changes the other, and neither falls back to
     * the other.
     */
    private String name;
    private String nameEn;
    /**
     * tag and tags are unrelated as far as this class goes. tags is a single String, so any
     * splitting into separate items has to happen outside this class.
     */
    private String tag;
    private String tags;
    private String tagsEn;
    private String period;
    private String periodEn;
    private String description;
    private String descriptionEn;
    /**
     * Rates, amounts, fees and the price below are kept as Strings, so this class does no parsing,
     * rounding or comparison. A caller doing arithmetic must parse them itself and handle null or
     * non-numeric text.
     */
    private String annualizedRate;
    private String totalAmount;
    private String minBuyAmount;
    private String remainAmount;
    private String dailyRate;
    private String feeRate;
    private String punishFee;
    private String ethPriceAtStartTime;
    private boolean isActive;
    private String buyCoin;
    private String mineCoin;
    private String rewardCoin;
    /**
     * The four times are primitive longs that default to 0 when unset. The class records no unit
     * and does not check that a start comes before its end.
     */
    private long buyStartTime;
    private long buyEndTime;
    private long startTime;
    private long endTime;
    /**
     * A plain int; this class enforces no set of allowed values.
     */
    private int productType;
    private String productUrl;
    private String yesterday10000SharesReward;
    private String logoUrl;

    public String getAnnualizedRate() {
        return annualizedRate;
    }

    public String getBuyCoin() {
        return buyCoin;
    }

    public long getBuyEndTime() {
        return buyEndTime;
    }

    public long getBuyStartTime() {
        return buyStartTime;
    }

    public String getDailyRate() {
        return dailyRate;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEthPriceAtStartTime() {
        return ethPriceAtStartTime;
    }

    public String getFeeRate() {
        return feeRate;
    }

    public int getId() {
        return id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMinBuyAmount() {
        return minBuyAmount;
    }

    public String getMineCoin() {
        return mineCoin;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getPeriod() {
        return period;
    }

    public String getPeriodEn() {
        return periodEn;
    }

    public int getProductType() {
        return productType;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public String getPunishFee() {
        return punishFee;
    }

    public String getRemainAmount() {
        return remainAmount;
    }

    public String getRewardCoin() {
        return rewardCoin;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTag() {
        return tag;
    }

    public String getTags() {
        return tags;
    }

    public String getTagsEn() {
        return tagsEn;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getYesterday10000SharesReward() {
        return yesterday10000SharesReward;
    }

    /**
     * The doubled Is comes from adding the boolean getter prefix to the field name isActive.
     * JavaBeans introspection derives the property name isActive from this pair of accessors, so
     * renaming either one changes the property name seen by code that works by property name.
     */
    public boolean isIsActive() {
        return isActive;
    }

    public void setAnnualizedRate(String annualizedRate) {
        this.annualizedRate = annualizedRate;
    }

    public void setBuyCoin(String buyCoin) {
        this.buyCoin = buyCoin;
    }

    public void setBuyEndTime(long buyEndTime) {
        this.buyEndTime = buyEndTime;
    }

    public void setBuyStartTime(long buyStartTime) {
        this.buyStartTime = buyStartTime;
    }

    public void setDailyRate(String dailyRate) {
        this.dailyRate = dailyRate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEthPriceAtStartTime(String ethPriceAtStartTime) {
        this.ethPriceAtStartTime = ethPriceAtStartTime;
    }

    public void setFeeRate(String feeRate) {
        this.feeRate = feeRate;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Pairs with isIsActive to form the isActive property.
     */
    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMinBuyAmount(String minBuyAmount) {
        this.minBuyAmount = minBuyAmount;
    }

    public void setMineCoin(String mineCoin) {
        this.mineCoin = mineCoin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setPeriodEn(String periodEn) {
        this.periodEn = periodEn;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public void setPunishFee(String punishFee) {
        this.punishFee = punishFee;
    }

    public void setRemainAmount(String remainAmount) {
        this.remainAmount = remainAmount;
    }

    public void setRewardCoin(String rewardCoin) {
        this.rewardCoin = rewardCoin;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTagsEn(String tagsEn) {
        this.tagsEn = tagsEn;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setYesterday10000SharesReward(String yesterday10000SharesReward) {
        this.yesterday10000SharesReward = yesterday10000SharesReward;
    }

    /**
     * Builds the text with one concatenation in field declaration order. String values are wrapped
     * in single quotes; numbers and the boolean are not, and a null String appears as 'null'. For
     * id 7 with name unset and isActive true, the output starts DefiProductBean{id=7, name='null',
     * and later contains isActive=true without quotes. A new field appears here only if it gets
     * its own line.
     */
    @Override
    public String toString() {
        return "DefiProductBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", tag='" + tag + '\'' +
                ", tags='" + tags + '\'' +
                ", tagsEn='" + tagsEn + '\'' +
                ", period='" + period + '\'' +
                ", periodEn='" + periodEn + '\'' +
                ", description='" + description + '\'' +
                ", descriptionEn='" + descriptionEn + '\'' +
                ", annualizedRate='" + annualizedRate + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                ", minBuyAmount='" + minBuyAmount + '\'' +
                ", remainAmount='" + remainAmount + '\'' +
                ", dailyRate='" + dailyRate + '\'' +
                ", feeRate='" + feeRate + '\'' +
                ", punishFee='" + punishFee + '\'' +
                ", ethPriceAtStartTime='" + ethPriceAtStartTime + '\'' +
                ", isActive=" + isActive +
                ", buyCoin='" + buyCoin + '\'' +
                ", mineCoin='" + mineCoin + '\'' +
                ", rewardCoin='" + rewardCoin + '\'' +
                ", buyStartTime=" + buyStartTime +
                ", buyEndTime=" + buyEndTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", productType=" + productType +
                ", productUrl='" + productUrl + '\'' +
                ", yesterday10000SharesReward='" + yesterday10000SharesReward + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                '}';
    }
}
