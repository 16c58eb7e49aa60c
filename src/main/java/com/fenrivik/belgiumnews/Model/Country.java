/*
 * Mutable holder for a country's name, code and flag URL; every field starts as an empty string,
 * so a getter returns null only if its setter was given null.
 */
package com.fenrivik.belgiumnews.Model;

public class Country {
    private String CountryName = "";
    private String CountryCode = "";
    private String FlagUrl = "";
    public void setCountryName(String countryName){
        CountryName = countryName;
    }
    public void setCountryCode(String countryCode){
        CountryCode = countryCode;
    }
    public void setFlagUrl(String flagUrl){
        FlagUrl = flagUrl;
    }

    public String getCountryName() {
        return CountryName;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public String getFlagUrl() {
        return FlagUrl;
    }
}
