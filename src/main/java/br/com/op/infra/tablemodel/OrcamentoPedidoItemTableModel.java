/*
 * Swing table model over the list of OrcamentoPedidoItem beans that the editor sums and saves.
 * Rows are added, removed or replaced only through its methods, and each one fires the matching
 * table event. An edit to quantity, price or discount parses the text, sets the bean field and
 * runs calcular, so vlr_produto and vlr_total stay in step with the inputs.
 */
package br.com.op.infra.tablemodel;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.op.infra.beans.OrcamentoPedidoItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Itens do orçamento/pedido em edição. Quantidade, valor unitário e desconto são editáveis e
 * recalculam a linha; a coluna "Item" é o número da linha a partir de 1.
 */
public class OrcamentoPedidoItemTableModel extends AbstractTableModel {

    /**
     * Column titles; the column index constants below must match these positions.
     */
    private static final String[] COLUNAS = {"Item", "Produto", "Quantidade", "Vlr. unitário", "Desconto", "Total"};

    private static final int QUANTIDADE = 2;
    private static final int VLR_UNITARIO = 3;
    private static final int DESCONTO = 4;

    /**
     * Holds the beans themselves, so an edit here changes the same objects the editor later saves.
     */
    private List<OrcamentoPedidoItem> lista = new ArrayList<>();

    public void addItem(OrcamentoPedidoItem item) {
        // Totals are computed before the row is inserted, so the insert event already carries
        // them.
        calcular(item);
        lista.add(item);
        fireTableRowsInserted(lista.size() - 1, lista.size() - 1);
    }

    public void removeItem(int row) {
        // Takes a model index; the caller converts it from the view index.
        lista.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /**
     * Returns the live list, not a copy; the editor sums it and saves it directly.
     */
    public List<OrcamentoPedidoItem> getList() {
        return lista;
    }

    /**
     * Substitui as linhas por uma cópia da lista; os valores gravados são mantidos como vieram.
     */
    public void setList(List<OrcamentoPedidoItem> lista) {
        this.lista = new ArrayList<>(lista);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return lista.size();
    }

    @Override
    public int getColumnCount() {
        return COLUNAS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUNAS[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // The Integer row number lets JTable right-align it as a number. The money and quantity
        // columns are reported as String because getValueAt returns them already formatted.
        return column == 0 ? Integer.class : String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == QUANTIDADE || column == VLR_UNITARIO || column == DESCONTO;
    }

    @Override
    public Object getValueAt(int row, int column) {
        OrcamentoPedidoItem item = lista.get(row);
        switch (column) {
            case 0:
                // The row number comes from the list position, not from the bean's item field, so
                // the column always reads 1 to n in list order.
                return row + 1;
            case 1:
                return item.getCodigo_produto() == null ? "" : item.getCodigo_produto().getDescricao();
            case QUANTIDADE:
                return BibliotecaBigDecimal.bigDecimalToString(item.getQuantidade());
            case VLR_UNITARIO:
                return BibliotecaBigDecimal.bigDecimalToString(item.getVlr_unitario());
            case DESCONTO:
                return BibliotecaBigDecimal.bigDecimalToString(item.getVlr_desconto());
            default:
                return BibliotecaBigDecimal.bigDecimalToString(item.getVlr_total());
        }
    }

    /**
     * Texto que não se converte em número é ignorado e a linha fica como estava.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        // The editability check also limits the switch below to the three editable columns.
        if (value == null || !isCellEditable(row, column)) {
            return;
        }
        BigDecimal valor;
        try {
            valor = BibliotecaBigDecimal.stringToBigDecimal(value.toString());
        } catch (NumberFormatException ex) {
            return;
        }

        OrcamentoPedidoItem item = lista.get(row);
        switch (column) {
            case QUANTIDADE:
                item.setQuantidade(valor);
                break;
            case VLR_UNITARIO:
                item.setVlr_unitario(valor);
                break;
            // Only DESCONTO reaches this branch, because of the editability check above.
            default:
                item.setVlr_desconto(valor);
                break;
        }
        calcular(item);
        fireTableRowsUpdated(row, row);
    }

    /**
     * vlr_produto = quantidade x vlr_unitario (2 casas, HALF_UP); vlr_total = vlr_produto -
     * vlr_desconto. Ex.: 3 x 10,335 = 31,01; com desconto 1,00 o total é 30,01.
     */
    private void calcular(OrcamentoPedidoItem item) {
        // Null fields count as zero; for example, quantity 2 with no price gives 0.00. Only
        // vlr_produto is rounded: vlr_total keeps the discount's scale, and a discount larger than
        // vlr_produto gives a negative total.
        BigDecimal vlrProduto = BibliotecaBigDecimal.getBigDecimalOrZero(item.getQuantidade())
                .multiply(BibliotecaBigDecimal.getBigDecimalOrZero(item.getVlr_unitario()))
                .setScale(2, RoundingMode.HALF_UP);
        item.setVlr_produto(vlrProduto);
        item.setVlr_total(vlrProduto.subtract(BibliotecaBigDecimal.getBigDecimalOrZero(item.getVlr_desconto())));
    }
}
