/*
 * Lists the companies an advisor can choose from. Each entry extends the index-bar pinyin bean, so
 * the list can be sorted and grouped by letter. getTarget hands that bean the title to work from.
 */
package com.telrazo.tougu.bean;

import com.telrazo.tougu.widget.sortrv.IndexBar.bean.BaseIndexPinyinBean;

import java.io.Serializable;
import java.util.List;

/**
 * The securities companies an advisor can belong to, listed A-Z by title.
 */
public class Organization extends BaseCode {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Serializable, so a picked company can be passed on as one object.
     */
    public static class ResultBean extends BaseIndexPinyinBean implements Serializable {

        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * The index bar sorts and groups the list by the pinyin of the title.
         */
        @Override
        public String getTarget() {
            return title;
        }
    }
}
