#!/usr/bin/env bash
# Printer stand-in: these machines have no printer. Installs Debian's CUPS with the cups-pdf
# backend and makes a PDF queue the default printer, so that printing from the program writes a
# PDF under ~/PDF. Run as root; the tests do not need it.
set -eu
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq cups cups-bsd printer-driver-cups-pdf
pgrep -x cupsd >/dev/null || cupsd
sleep 2
lpadmin -p PDF -E -v cups-pdf:/ -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d PDF
