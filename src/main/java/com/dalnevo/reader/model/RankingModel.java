package com.dalnevo.reader.model;

import java.util.List;

public class RankingModel {

    public static class RankType {

        public String id;

        public String type;

        public String img;

        /**
         * 1 when the entry expands to its child list
         */
        public int collapse;

        public List<RankType> child;

        /**
         * the period keys of the ranking, such as "week"
         */
        public List<String> sub;

        public int viewType;

        public String header;

        public boolean hasIcon;

        public boolean hasMore;

        public boolean expanded;
    }
}
