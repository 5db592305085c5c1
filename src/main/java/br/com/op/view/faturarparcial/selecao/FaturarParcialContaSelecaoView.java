/*
 * Follows the same pick-and-close flow as the origin-account picker, but the chosen account goes
 * into the partial-billing screen's main account combo.
 */
package br.com.op.view.faturarparcial.selecao;

import br.com.biblioteca.BibliotecaComponents;
import br.com.financeiro.infra.beans.Conta;
import br.com.financeiro.view.conta.ContaView;
import br.com.op.view.faturarparcial.FaturarParcialGUI;
import br.com.systech.view.gui.Main;

public class FaturarParcialContaSelecaoView extends ContaView {
	
	private FaturarParcialGUI faturarParcialGUI;
	
	public FaturarParcialContaSelecaoView(Main main, FaturarParcialGUI faturarParcialGUI) {
		super(main);
		this.faturarParcialGUI = faturarParcialGUI;
	}

	@Override
	public void selecionar() {
		// With no row selected, the alert is shown and the dialog stays open.
		if (super.tabela.getSelectedRow() == -1) {
			BibliotecaComponents.alert(this, "Por favor, selecione um registro!");
		} else {
			// The value in column 0 of the model row is read as text and used as the lookup key
			// for the DAO.
			String codigo = super.tabela.getModel().getValueAt(super.tabela.convertRowIndexToModel(super.tabela.getSelectedRow()), 0).toString();
			Conta conta = faturarParcialGUI.getContaDAO().get(codigo);
			faturarParcialGUI.resetarComboConta();
			faturarParcialGUI.setarContaAoCombo(conta);
			dispose();
		}
	}
}
