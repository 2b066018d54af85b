/*
 * Maps four-letter request codes to display category labels and falls back to a generic label for
 * any code it does not know. The single instance is created eagerly when the class loads, and its
 * constructor calls init, which reads every label through Conf.getMainContext(). The main context
 * must therefore be set before anything first touches this class. After that point getCategoryName
 * only reads the map that init filled.
 */
package com.skplanet.ec2sdk.manager;

import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * OperatorManager : 토크온 요청번호 별 카테고리 문자열 취득 처리
 */
public class OperatorManager {

    /**
     * Created during class initialization, so the first call to getInstance, or any other first
     * use of the class, already runs init and needs a valid main context.
     */
    private static OperatorManager ourInstance = new OperatorManager();

    /**
     * LinkedHashMap keeps the codes in the order init inserts them, which matters only to code
     * that iterates the map.
     */
    private Map<String, String> mCategory = new LinkedHashMap<>();

    public static OperatorManager getInstance() {
        return ourInstance;
    }

    /**
     * Private so the eager field is the only instance, and its map is filled once here before any
     * lookup can run.
     */
    private OperatorManager() {
        init();
    }

    /**
     * Public and re-runnable: a second call puts the same keys again, replacing each label with
     * the string the context resolves now, so the entry count stays the same.
     */
    public void init(){
        mCategory.put("NBRC", getString(R.string.NBRC));
        mCategory.put("TVRC", getString(R.string.TVRC));
        mCategory.put("FDRC", getString(R.string.FDRC));
        mCategory.put("WMRC", getString(R.string.WMRC));
        mCategory.put("CNRC", getString(R.string.CNRC));
        mCategory.put("POCK", getString(R.string.POCK));
        mCategory.put("POCG", getString(R.string.POCG));
        mCategory.put("POVO", getString(R.string.POVO));
        mCategory.put("PIDQ", getString(R.string.PIDQ));
        mCategory.put("PIQS", getString(R.string.PIQS));
        mCategory.put("PIAS", getString(R.string.PIAS));
        mCategory.put("PDBC", getString(R.string.PDBC));
        mCategory.put("PDDM", getString(R.string.PDDM));
        mCategory.put("PDDF", getString(R.string.PDDF));
        mCategory.put("PDDC", getString(R.string.PDDC));
        mCategory.put("PDAC", getString(R.string.PDAC));
        mCategory.put("PDNA", getString(R.string.PDNA));
        mCategory.put("PDPS", getString(R.string.PDPS));
        mCategory.put("PDDD", getString(R.string.PDDD));
        mCategory.put("PCCA", getString(R.string.PCCA));
        mCategory.put("PCCR", getString(R.string.PCCR));
        mCategory.put("PCCC", getString(R.string.PCCC));
        mCategory.put("PCCD", getString(R.string.PCCD));
        mCategory.put("PCRQ", getString(R.string.PCRQ));
        mCategory.put("PCRC", getString(R.string.PCRC));
        mCategory.put("PCRD", getString(R.string.PCRD));
        mCategory.put("PCRE", getString(R.string.PCRE));
        mCategory.put("PCIC", getString(R.string.PCIC));
        mCategory.put("PRFA", getString(R.string.PRFA));
        mCategory.put("PRRQ", getString(R.string.PRRQ));
        mCategory.put("PRRC", getString(R.string.PRRC));
        mCategory.put("PRDF", getString(R.string.PRDF));
        mCategory.put("PRPD", getString(R.string.PRPD));
        mCategory.put("PRDN", getString(R.string.PRDN));
        mCategory.put("PRCR", getString(R.string.PRCR));
        mCategory.put("PEFQ", getString(R.string.PEFQ));
        mCategory.put("PERQ", getString(R.string.PERQ));
        mCategory.put("PEDF", getString(R.string.PEDF));
        mCategory.put("PEPD", getString(R.string.PEPD));
        mCategory.put("PEDN", getString(R.string.PEDN));
        mCategory.put("ECSG", getString(R.string.ECSG));
        mCategory.put("ECGV", getString(R.string.ECGV));
        mCategory.put("ECCP", getString(R.string.ECCP));
        mCategory.put("ECNA", getString(R.string.ECNA));
        mCategory.put("ECBR", getString(R.string.ECBR));
        mCategory.put("ECRC", getString(R.string.ECRC));
        mCategory.put("ECRV", getString(R.string.ECRV));
        mCategory.put("ECII", getString(R.string.ECII));
        mCategory.put("ECTT", getString(R.string.ECTT));
        mCategory.put("OBIS", getString(R.string.OBIS));
        mCategory.put("OBCS", getString(R.string.OBCS));
        mCategory.put("OBDV", getString(R.string.OBDV));
        mCategory.put("RCNB", getString(R.string.RCNB));
        mCategory.put("RCTV", getString(R.string.RCTV));
        mCategory.put("RCFD", getString(R.string.RCFD));
        mCategory.put("RCWM", getString(R.string.RCWM));
        mCategory.put("RCRC", getString(R.string.RCRC));
        mCategory.put("RCCN", getString(R.string.RCCN));
        mCategory.put("RCTB", getString(R.string.RCTB));
        mCategory.put("RCSW", getString(R.string.RCSW));
        mCategory.put("RCET", getString(R.string.RCET));
        mCategory.put("RCER", getString(R.string.RCER));
        mCategory.put("RCHD", getString(R.string.RCHD));
    }

    /**
     * Resolves against the main context on every call, so the label text follows that context's
     * current resources when init runs.
     */
    public String getString(int id){
        return Conf.getMainContext().getString(id);
    }

    /**
     * Returns the mapped label when one exists and is non-empty, for example "NBRC" gives the text
     * of R.string.NBRC, while "XXXX" gives the tp_etc text.
     */
    public String getCategoryName(String key) {
        String value = mCategory.get(key);
        // Covers three cases in one check: a code that is absent, a null key (get returns null),
        // and a label whose resource resolved to an empty string.
        if( TextUtils.isEmpty(value) ){
            value = StringUtils.getResourceString(R.string.tp_etc);
        }
        return value;
    }
}
