#!/bin/sh
# Stands in for the Windows command line that m1.connect.sshdownload.cmd is written for. FileDownloader
# puts double quotes around the batch file path; Runtime.exec on Linux keeps them as part of the
# argument, so they are dropped here before PuTTY's psftp (Debian's putty-tools) runs.
for arg do
  shift
  set -- "$@" "$(printf '%s' "$arg" | tr -d '"')"
done
exec psftp "$@"
