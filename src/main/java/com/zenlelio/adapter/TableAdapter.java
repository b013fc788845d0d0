/*
 * Holds table layout data. A TableRow wraps a fixed array of TableCell, each carrying a width, a
 * height and a type, and gives out its cell count and its cells by index.
 */
package com.zenlelio.adapter;

/**
 * 表格欄寬資料: TableRow 為一列的 TableCell, 每格記錄寬與高, 由呼叫者的 TableRowView 依此建立 TextView.
 */
public class TableAdapter {

    public static class TableCell {
        public int width;
        public int height;
        /** 對齊方式 (0 靠左), 目前無人讀取 */
        public int type;

        public TableCell(int width, int height, int type) {
            this.width = width;
            this.height = height;
            this.type = type;
        }
    }

    public static class TableRow {
        private TableCell[] cells;

        public TableRow(TableCell[] cells) {
            // The array is kept as given, not copied.
            this.cells = cells;
        }

        public int getSize() {
            return cells.length;
        }

        public TableCell getCellValue(int index) {
            return cells[index];
        }
    }
}
